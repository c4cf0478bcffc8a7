/*
 * A process-wide singleton that forwards one argument-free event to every registered Listener
 * through the inherited forEachListener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.apk;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Raised each time a browser downloads the app's own APK from the "&lt;base&gt;/apk" page.
 * Listeners are called on the thread that raised the event.
 */
public class ApkDownloadNotifier extends BaseListenerManager<ApkDownloadNotifier.Listener> {
    private static final ApkDownloadNotifier INSTANCE = new ApkDownloadNotifier();

    private ApkDownloadNotifier() {
    }

    public static ApkDownloadNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Fires once per call with no counting or deduplication, so two downloads give two callbacks.
     * A slow listener holds up the raising thread.
     */
    public void notifyApkDownloaded() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((Listener) listener).onApkDownloaded();
            }
        });
    }

    public interface Listener {
        void onApkDownloaded();
    }
}
