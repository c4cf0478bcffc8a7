/*
 * Singleton bridge from storage broadcasts to listeners. Its constructor registers one receiver on
 * the application context for the mount, unmount, removal, eject and scanner-finished actions.
 * Every matching broadcast becomes an onStatusChanged call to all listeners. When the listener
 * manager releases it, onRelease unregisters the receiver and clears the instance, so the next
 * getInstance() builds and registers a fresh one.
 */
package com.brivanix.kuaiya.ws.component.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Tells its listeners when the storage status changes: a card or USB storage mounted, removed or
 * unmounted, or the media scanner finished, after which file counts are stale. Listeners are
 * called on the main thread. The receiver is registered from creation until the last listener
 * leaves.
 */
public class StatusNotifier extends BaseListenerManager<StatusNotifier.StatusListener> {
    private static StatusNotifier instance;

    /**
     * The application context, held for the notifier's whole life so that the context which
     * registered the receiver is also the one that unregisters it.
     */
    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, the default for a receiver registered without a handler.
            dispatch(intent.getAction());
        }
    };

    private StatusNotifier() {
        context = AppContext.getInstance().getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry the storage path as a file: uri and only match with this scheme.
        filter.addDataScheme("file");
        context.registerReceiver(receiver, filter);
    }

    public static synchronized StatusNotifier getInstance() {
        if (instance == null) {
            instance = new StatusNotifier();
        }
        return instance;
    }

    /**
     * success is true when the storage became usable (mounted, scan finished) and false when it
     * went away.
     */
    private void dispatch(final String action) {
        // Only MEDIA_MOUNTED and MEDIA_SCANNER_FINISHED give true. Unmounted, removed, bad removal
        // and eject all give false.
        final boolean success = Intent.ACTION_MEDIA_MOUNTED.equals(action)
                || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action);
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((StatusListener) listener).onStatusChanged(action, success);
            }
        });
    }

    @Override
    protected void onRelease() {
        // Takes the same lock as getInstance(), so clearing the instance cannot interleave with a
        // concurrent creation.
        synchronized (StatusNotifier.class) {
            context.unregisterReceiver(receiver);
            instance = null;
        }
    }

    public interface StatusListener {
        void onStatusChanged(String action, boolean success);
    }
}
