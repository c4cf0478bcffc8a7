/*
 * Grid adapter for the GIF image list, built on GlidePhotoLoader with select mode and per-item
 * removal turned on. setData toggles the selection of each file not yet in dataList.
 * removeMissingFiles drops files that no longer exist from both the list and the selection.
 */
package com.brivanix.kuaiya.web.ui.gif.createGif;

import android.content.Context;

import com.brivanix.kuaiya.web.ui.base.photo.GlidePhotoLoader;

import java.io.File;
import java.util.ArrayList;

abstract class CreateGifPhotoAdapter extends GlidePhotoLoader {

    CreateGifPhotoAdapter(Context context) {
        super(context);
    }

    // Newly added images start out selected
    @Override
    public void setData(ArrayList<File> images) {
        for (File file : images) {
            // The membership test reads dataList as it is before super.setData runs.
            if (!dataList.contains(file)) {
                toggleSelection(file);
            }
        }
        super.setData(images);
    }

    public void removeMissingFiles() {
        // The loop runs over a copy because removing from dataList while iterating it directly
        // would throw ConcurrentModificationException.
        ArrayList<File> newArrayList = new ArrayList<>(dataList);
        for (File file : newArrayList) {
            if (!file.exists()) {
                dataList.remove(file);
                getSelectedItems().remove(file);
            }
        }
        newArrayList.clear();
        // Called once after the loop, so the grid is told about every removal together.
        notifyItemsChanged();
    }

    @Override
    protected boolean canRemove() {
        return true;
    }

    @Override
    protected boolean isSelectMode() {
        return true;
    }

}
