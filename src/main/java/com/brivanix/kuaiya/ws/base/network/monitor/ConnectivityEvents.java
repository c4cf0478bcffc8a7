/*
 * Turns ConnectivityManager network callbacks into ConnectivityListener calls. The first
 * getInstance creates the singleton, which registers one NetworkCallback. Each onAvailable or
 * onLost posts a task to the main handler; the task reads NetworkHelper.isConnected at that moment
 * and hands the result to every listener. onRelease unregisters the callback and clears the
 * singleton, so the next getInstance registers a new one.
 */
package com.brivanix.kuaiya.ws.base.network.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.network.NetworkHelper;
import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Reports on the main thread whenever a network comes or goes, with whether any network is still
 * connected. It watches ConnectivityManager from its creation until its last listener leaves.
 */
public class ConnectivityEvents extends BaseListenerManager<ConnectivityEvents.ConnectivityListener> {
    private static ConnectivityEvents instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConnectivityManager connectivityManager;
    /**
     * Only onAvailable and onLost are overridden, so capability or link changes on a network that
     * stays up are not reported.
     */
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            post();
        }

        @Override
        public void onLost(Network network) {
            post();
        }
    };

    private ConnectivityEvents() {
        connectivityManager = (ConnectivityManager) AppContext.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A request built with no changes matches every network that has the builder's default
        // capabilities, not only the default network.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
    }

    public static synchronized ConnectivityEvents getInstance() {
        if (instance == null) {
            instance = new ConnectivityEvents();
        }
        return instance;
    }

    // The callback runs on a system thread; listeners get the news on the main thread.
    private void post() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The value is read when the task runs, not when the event fired, so several quick
                // events may all report the same final state. Losing one network still reports
                // true while another stays connected.
                final boolean connected = NetworkHelper.isConnected();
                forEachListener(new ListenerVisitor() {
                    @Override
                    public void visit(Object listener) {
                        ((ConnectivityListener) listener).onConnectivityChanged(connected);
                    }
                });
            }
        });
    }

    @Override
    protected void onRelease() {
        // Takes the same class lock as getInstance, so a concurrent getInstance either returns the
        // old instance before it is cleared or builds a fresh one afterwards.
        synchronized (ConnectivityEvents.class) {
            connectivityManager.unregisterNetworkCallback(callback);
            instance = null;
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }
}
