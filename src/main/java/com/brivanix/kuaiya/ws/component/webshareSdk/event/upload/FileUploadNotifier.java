/*
 * A singleton that relays the end of a browser transfer, with its action name and outcome, to
 * FileUploadListener objects through the inherited forEachListener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.upload;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Raised when a file transfer with the browser ends. Listeners are called on the thread that
 * raised the event (usually a server thread), so they post UI work themselves.
 */
public class FileUploadNotifier extends BaseListenerManager<FileUploadNotifier.FileUploadListener> {
    private static final FileUploadNotifier INSTANCE = new FileUploadNotifier();

    private FileUploadNotifier() {
    }

    public static FileUploadNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * @param action  what the transfer was (the request's action name)
     * @param success whether it completed
     */
    public void notifyFileUploaded(final String action, final boolean success) {
        // Failures are reported as well as successes, so a listener waiting for a transfer to end
        // hears about it either way. The action string is passed as given, so listeners can use it
        // to tell transfers apart.
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileUploadListener) listener).onFileUploaded(action, success);
            }
        });
    }

    public interface FileUploadListener {
        void onFileUploaded(String action, boolean success);
    }
}
