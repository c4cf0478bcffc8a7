/*
 * Connects server threads that wait for a user decision with the UI that asks for it. Both notify
 * methods go through dispatch, so every listener runs via forEachListenerOnMain. The AuthCallback
 * handed to listeners is the only shared state. It is a one-count latch plus a flag, written once
 * by accept or reject and read by the blocked server thread in await.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.auth;


import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request.WebRequestHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Authorization requests from browsers. The server raises notifyAuthRequest with a new
 * AuthCallback and then blocks on AuthCallback.await(timeout) until the user agrees or refuses.
 * Listeners are called on the main thread (they show the Agree / Refuse dialog), so the waiting
 * server thread never runs them itself.
 */
public class AuthHandler extends BaseListenerManager<AuthHandler.AuthListener> {
    private static final AuthHandler INSTANCE = new AuthHandler();

    private AuthHandler() {
    }

    public static AuthHandler getEvent() {
        return INSTANCE;
    }

    /**
     * Every listener gets the same callback object, and whichever one answers first settles it for
     * all. If no listener answers, the server's await runs into its timeout and returns false.
     */
    public void notifyAuthRequest(final WebRequestHandler handler, final AuthCallback callback) {
        dispatch(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((AuthListener) listener).onAuthRequest(handler, callback);
            }
        });
    }

    public void notifyConnectionChanged(final boolean connected) {
        dispatch(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((AuthListener) listener).onConnectionChanged(connected);
            }
        });
    }

    /**
     * Both events pass through this single method, so their delivery thread is chosen in one
     * place.
     */
    private void dispatch(final ListenerVisitor visitor) {
        forEachListenerOnMain(visitor);
    }

    public interface AuthListener {
        void onAuthRequest(WebRequestHandler handler, AuthCallback callback);

        void onConnectionChanged(boolean connected);
    }

    /**
     * The answer to one authorization request. The first of accept() / reject() counts; later
     * calls are ignored.
     */
    public static final class AuthCallback {
        /**
         * Counts down exactly once, on the first answer. A count of zero is the "already answered"
         * mark that answer checks.
         */
        private final CountDownLatch answered = new CountDownLatch(1);
        /**
         * Written before countDown, so a waiter released by the latch reads the stored answer.
         */
        private volatile boolean accepted;

        public void accept() {
            answer(true);
        }

        public void reject() {
            answer(false);
        }

        /**
         * Synchronized so two answers arriving together cannot both see a count of one. For
         * example, reject() followed by accept() leaves accepted false, and await returns false.
         */
        private synchronized void answer(boolean accept) {
            if (answered.getCount() == 0) {
                return;
            }
            accepted = accept;
            answered.countDown();
        }

        /**
         * Blocks the calling (server) thread until accept() or reject() is called or the timeout
         * passes.
         *
         * @return true only if accept() was called in time; a rejection, a timeout or an
         * interruption gives false
         */
        public boolean await(long timeoutMillis) {
            try {
                // On timeout the latch's await returns false, and && then skips reading accepted.
                return answered.await(timeoutMillis, TimeUnit.MILLISECONDS) && accepted;
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the exception cleared, so the server thread's
                // own code can still see it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
