/*
 * Holds a binding to WebShareService, with BIND_AUTO_CREATE and BIND_IMPORTANT, between start and
 * stop. bound records whether bindService succeeded, so unbind runs only for a live binding.
 * onBindingDied drops the dead binding and binds again while watching is set. Every state change
 * goes through the synchronized start, stop and rebind.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.WebShareService;

/**
 * Keeps WebShareService (the HTTP/WebSocket server) bound, and so running at raised importance,
 * while a browser is linked. If the binding dies, it binds again until stop().
 */
class ServiceWatcher {
    private final Context context;
    private boolean watching;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // BIND_AUTO_CREATE brings the service back by itself; the binding stays.
        }

        @Override
        public void onBindingDied(ComponentName name) {
            rebind();
        }
    };

    ServiceWatcher(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void start() {
        watching = true;
        bind();
    }

    public synchronized void stop() {
        watching = false;
        unbind();
    }

    private synchronized void rebind() {
        unbind();
        if (watching) {
            bind();
        }
    }

    private void bind() {
        if (bound) {
            return;
        }
        try {
            Intent intent = new Intent(context, WebShareService.class);
            // bindService returns false when the service cannot be bound; bound then stays false,
            // so a later start tries again and stop skips unbinding.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unbind() {
        if (!bound) {
            return;
        }
        // Cleared before unbinding, so even a failing unbindService leaves the watcher able to
        // bind afresh.
        bound = false;
        try {
            context.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
