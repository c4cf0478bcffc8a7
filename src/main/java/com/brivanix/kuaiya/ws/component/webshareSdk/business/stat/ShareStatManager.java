/*
 * Keeps one process-wide list of StatListener objects and, on refresh(), calls onStatChanged on
 * each of them, passing no details of what changed.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.business.stat;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Tells the send-record screens that the upload records (table_upload) changed. UploadManager
 * calls refresh() after each write. Listeners are called on the thread that called refresh().
 */
public class ShareStatManager extends BaseListenerManager<ShareStatManager.StatListener> {
    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final ShareStatManager INSTANCE = new ShareStatManager();

    private ShareStatManager() {
    }

    public static ShareStatManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        // Registration and iteration come from BaseListenerManager; each visited listener is cast
        // to StatListener.
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((StatListener) listener).onStatChanged();
            }
        });
    }

    public interface StatListener {
        void onStatChanged();
    }
}
