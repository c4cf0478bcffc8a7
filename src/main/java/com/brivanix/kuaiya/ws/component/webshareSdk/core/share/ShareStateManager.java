/*
 * Keeps one process-wide sharing flag and broadcasts its changes. setSharing updates the flag
 * under the instance lock. It then hands a visitor to the inherited forEachListenerOnMain, so
 * listeners receive the new value outside the lock.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.core.share;


import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Whether a browser is linked (sharing) or not. ConnectionManager sets it on connect and
 * disconnect; listeners hear only real changes, always on the main thread, because most of them
 * update views.
 */
public class ShareStateManager extends BaseListenerManager<ShareStateManager.ShareEventListener> {
    private static final ShareStateManager INSTANCE = new ShareStateManager();

    /**
     * Starts false, so a first setSharing(false) notifies nobody. It is read and written only
     * inside synchronized (this).
     */
    private boolean sharing;

    private ShareStateManager() {
    }

    public static ShareStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the new state and, if it differs from the stored one, tells every listener. Setting
     * the same state again notifies nobody.
     */
    public void setSharing(final boolean sharing) {
        synchronized (this) {
            if (this.sharing == sharing) {
                return;
            }
            this.sharing = sharing;
        }
        // Built after the lock is released, so a listener that calls back into this manager does
        // not run while the lock is held. It captures the parameter rather than the field, so each
        // listener sees the value of this particular change.
        final ListenerVisitor visitor = new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((ShareEventListener) listener).onShareStateChanged(sharing);
            }
        };
        forEachListenerOnMain(visitor);
    }

    public interface ShareEventListener {
        void onShareStateChanged(boolean sharing);
    }
}
