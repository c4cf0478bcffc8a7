/*
 * One singleton relays the four stages of scan authorization to AuthEventListener objects. Each
 * notify method builds a visitor for one callback and runs it through the inherited
 * forEachListener, so all listeners hear the same stage in turn.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.auth;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Progress of the scan-to-authorize flow started by ScanManager.startScan. Listeners are called on
 * the thread that raised the event.
 */
public class AuthEventManager extends BaseListenerManager<AuthEventManager.AuthEventListener> {
    private static final AuthEventManager INSTANCE = new AuthEventManager();

    private AuthEventManager() {
    }

    public static AuthEventManager getInstance() {
        return INSTANCE;
    }

    /**
     * No state is kept between stages. Nothing here enforces that start comes before success or
     * fail, and a repeated stage is not dropped, so the caller must keep the order.
     */
    public void notifyAuthStart() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((AuthEventListener) listener).onAuthStart();
            }
        });
    }

    public void notifyAuthSuccess() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((AuthEventListener) listener).onAuthSuccess();
            }
        });
    }

    public void notifyAuthFail() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((AuthEventListener) listener).onAuthFail();
            }
        });
    }

    /**
     * Kept apart from notifyAuthFail so listeners can tell a bad code from a refused or failed
     * authorization.
     */
    public void notifyQrcodeInvalid() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((AuthEventListener) listener).onQrcodeInvalid();
            }
        });
    }

    public interface AuthEventListener {
        void onAuthStart();

        void onAuthSuccess();

        void onAuthFail();

        /** The scanned code is not a (still valid) link code of the web page. */
        void onQrcodeInvalid();
    }
}
