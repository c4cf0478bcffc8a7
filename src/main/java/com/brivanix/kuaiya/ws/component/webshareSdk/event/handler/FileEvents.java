/*
 * A singleton that relays fourteen kinds of browser file operations to FileListener objects. Each
 * notify method wraps its arguments in a visitor for exactly one FileListener callback and runs it
 * with the inherited forEachListener, so listeners run on the server thread that raised the event.
 * Nothing is stored between events. No order is enforced between onMultiDownload and the
 * onMultiDownload calls that name the individual items.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.handler;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

import java.io.File;

/**
 * File operations the browser performed on the phone, raised by the server after each one.
 * Listeners are called on the thread that raised the event.
 */
public class FileEvents extends BaseListenerManager<FileEvents.FileListener> {
    private static final FileEvents INSTANCE = new FileEvents();

    private FileEvents() {
    }

    public static FileEvents getEvent() {
        return INSTANCE;
    }

    public void notifyOpenManageSettings() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onOpenManageSettings();
            }
        });
    }

    public void notifyFileDetail() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onFileDetail();
            }
        });
    }

    /**
     * The File object is passed through as it is. Whether it still exists when a listener runs is
     * not checked here.
     */
    public void notifyUpload(final File file) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onUpload(file);
            }
        });
    }

    public void notifyDownload(final String path) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onDownload(path);
            }
        });
    }

    /**
     * Folder downloads raise separate image and video events, so listeners can tell the kind apart
     * without inspecting the path.
     */
    public void notifyImageFolderDownload(final String folderPath) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onImageFolderDownload(folderPath);
            }
        });
    }

    public void notifyVideoFolderDownload(final String folderPath) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onVideoFolderDownload(folderPath);
            }
        });
    }

    public void notifyMultiDownload() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onMultiDownload();
            }
        });
    }

    /**
     * The same array goes to every listener, so a listener that modifies it changes what later
     * listeners see.
     */
    public void notifyMultiDownloadFiles(final String[] files) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onMultiDownloadFiles(files);
            }
        });
    }

    public void notifyMultiDownloadImageFolders(final String[] folders) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onMultiDownloadImageFolders(folders);
            }
        });
    }

    public void notifyMultiDownloadVideoFolders(final String[] folders) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onMultiDownloadVideoFolders(folders);
            }
        });
    }

    /**
     * The two flags tell the listener whether the path was an image folder or a video folder; both
     * false means it was neither.
     */
    public void notifyDelete(final String path, final boolean imageFolder, final boolean videoFolder) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onDelete(path, imageFolder, videoFolder);
            }
        });
    }

    /**
     * The argument-free notify methods only report that an operation happened. Listeners get no
     * path and cannot tell which item was involved.
     */
    public void notifyVideoPlay() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onVideoPlay();
            }
        });
    }

    public void notifyNewFolder() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onNewFolder();
            }
        });
    }

    public void notifyRename() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((FileListener) listener).onRename();
            }
        });
    }

    /**
     * An interface with no default methods, so every listener must implement all fourteen
     * callbacks, even the ones it ignores.
     */
    public interface FileListener {
        /** The browser asks to open the file-manage settings on the phone. */
        void onOpenManageSettings();

        void onFileDetail();

        /** A file uploaded by the browser was saved. */
        void onUpload(File file);

        void onDownload(String path);

        void onImageFolderDownload(String folderPath);

        void onVideoFolderDownload(String folderPath);

        void onMultiDownload();

        void onMultiDownloadFiles(String[] files);

        void onMultiDownloadImageFolders(String[] folders);

        void onMultiDownloadVideoFolders(String[] folders);

        void onDelete(String path, boolean imageFolder, boolean videoFolder);

        void onVideoPlay();

        void onNewFolder();

        void onRename();
    }
}
