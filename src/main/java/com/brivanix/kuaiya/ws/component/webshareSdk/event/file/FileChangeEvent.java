/*
 * A singleton that passes a changed path and a folder flag to every registered Listener via the
 * inherited forEachListener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.file;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Raised when a file or folder was created, changed or deleted by the app or the browser.
 * Listeners are called on the thread that raised the event.
 */
public class FileChangeEvent extends BaseListenerManager<FileChangeEvent.Listener> {
    private static final FileChangeEvent INSTANCE = new FileChangeEvent();

    private FileChangeEvent() {
    }

    public static FileChangeEvent getInstance() {
        return INSTANCE;
    }

    /**
     * The path is not checked here, and after a deletion it no longer exists, so isDir has to come
     * from the caller.
     */
    public void notifyEvent(final String filePath, final boolean isDir) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((Listener) listener).onEvent(filePath, isDir);
            }
        });
    }

    /**
     * An abstract class rather than an interface, so a listener subclass cannot extend any other
     * class. Every listener must implement onEvent.
     */
    public abstract static class Listener {
        public abstract void onEvent(String filePath, boolean isDir);
    }
}
