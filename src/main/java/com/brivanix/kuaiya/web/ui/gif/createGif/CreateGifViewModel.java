/*
 * Keeps an in-memory list of image files for a new GIF and publishes a filtered copy through
 * BaseViewModel's LiveData. The add and remove methods change the list and then request a refresh,
 * and loadData returns the files that still exist. handleIntent turns shared content URIs into
 * paths through FileUtils.getPath and adds those as well.
 */
package com.brivanix.kuaiya.web.ui.gif.createGif;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel;
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures collected for a new GIF, in the order they were added. Pictures shared from
 * another app (ACTION_SEND / ACTION_SEND_MULTIPLE) are added too and mark the list as coming
 * from another app until clearFromOtherApp().
 */
public class CreateGifViewModel extends BaseViewModel<ViewModelInfo, ArrayList<File>> {

    /**
     * Every read and write of this list holds its monitor.
     */
    private final ArrayList<File> images = new ArrayList<>();
    private boolean fromOtherApp;

    public CreateGifViewModel(ViewModelInfo info) {
        super(info);
        requestRefresh();
    }

    public LiveData<ArrayList<File>> getDataList() {
        return getLiveData();
    }

    public void reload() {
        requestRefresh();
    }

    public void addImagePaths(ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            add(path);
        }
        // One refresh follows the whole batch rather than one per path.
        requestRefresh();
    }

    public void addImagePath(String path) {
        add(path);
        requestRefresh();
    }

    public void removeImage(File file) {
        synchronized (images) {
            images.remove(file);
        }
        requestRefresh();
    }

    public void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    uris.add(uri);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (list != null) {
                    uris.addAll(list);
                }
            } else {
                // Other actions leave both the list and the fromOtherApp flag untouched.
                return;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // Set even when no URI was found.
        fromOtherApp = true;
        for (Uri uri : uris) {
            add(FileUtils.getPath(uri));
        }
        requestRefresh();
    }

    public boolean isFromOtherApp() {
        return fromOtherApp;
    }

    public void clearFromOtherApp() {
        fromOtherApp = false;
    }

    /** Adds an existing image once; other paths are ignored. */
    private void add(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.isFile() || !FileUtils.isImageFile(file)) {
            return;
        }
        synchronized (images) {
            // File equality compares path strings, so the same path is added once, but two
            // different spellings of one file would both be kept.
            if (!images.contains(file)) {
                images.add(file);
            }
        }
    }

    @Override
    protected ArrayList<File> loadData() {
        synchronized (images) {
            // Pictures deleted meanwhile drop out of the list.
            ArrayList<File> result = new ArrayList<>();
            // Iterating over a copy allows missing files to be removed from images inside the loop
            // without a ConcurrentModificationException.
            for (File file : new ArrayList<>(images)) {
                if (file.exists()) {
                    result.add(file);
                } else {
                    images.remove(file);
                }
            }
            // A new list is returned, so observers never hold images itself.
            return result;
        }
    }
}
