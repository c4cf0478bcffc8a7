/*
 * A singleton that relays each received File to FileEventListener objects through the inherited
 * forEachListener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.notify;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

import java.io.File;

/**
 * Raised once for each file the phone receives from the browser. Listeners are called on the
 * thread that raised the event.
 */
public class FileEventSource extends BaseListenerManager<FileEventSource.FileEventListener> {
    private static final FileEventSource INSTANCE = new FileEventSource();

    private FileEventSource() {
    }

    public static FileEventSource getInstance() {
        return INSTANCE;
    }

    /**
     * One call per file, so a batch of n files gives every listener n callbacks. The File is not
     * checked for existence here.
     */
    public void notifyFileReceived(final File file) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileEventListener) listener).onFileReceived(file);
            }
        });
    }

    public interface FileEventListener {
        void onFileReceived(File file);
    }
}
