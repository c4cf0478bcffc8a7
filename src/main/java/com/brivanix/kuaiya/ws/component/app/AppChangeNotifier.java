/*
 * Lazily created singleton that registers one package broadcast receiver in its constructor. It
 * fans each broadcast out to its listeners through forEachListener. When BaseListenerManager calls
 * onRelease, the receiver is unregistered and the singleton cleared, so the next getInstance
 * builds a new notifier with a new registration.
 */
package com.brivanix.kuaiya.ws.component.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Tells its listeners when an app is installed, updated or removed, on the main thread. The
 * package broadcast receiver is registered from creation until the last listener leaves.
 */
public class AppChangeNotifier extends BaseListenerManager<AppChangeNotifier.AppChangeListener> {
    private static AppChangeNotifier instance;

    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action is passed on; the package name in the intent data is never read.
            dispatch(intent.getAction());
        }
    };

    private AppChangeNotifier() {
        // Registers with the application context, so the registration is not tied to any one
        // screen's lifetime.
        context = AppContext.getInstance().getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry "package:<name>" data and only match with this scheme.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    public static synchronized AppChangeNotifier getInstance() {
        if (instance == null) {
            instance = new AppChangeNotifier();
        }
        return instance;
    }

    /**
     * installed is false when the app was removed and true when it is on the device now.
     */
    private void dispatch(final String action) {
        // Example: ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REPLACED give true, and
        // ACTION_PACKAGE_REMOVED gives false. An update can arrive as a removal followed by an add
        // and a replace, so listeners may see false and then true.
        final boolean installed = !Intent.ACTION_PACKAGE_REMOVED.equals(action);
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((AppChangeListener) listener).onAppChanged(action, installed);
            }
        });
    }

    @Override
    protected void onRelease() {
        // This locks the same monitor as the synchronized getInstance. A concurrent getInstance
        // therefore cannot hand out the instance that is being torn down.
        synchronized (AppChangeNotifier.class) {
            context.unregisterReceiver(receiver);
            instance = null;
        }
    }

    public interface AppChangeListener {
        void onAppChanged(String action, boolean installed);
    }
}
