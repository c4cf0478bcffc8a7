/*
 * Loads the web-camera folder's image files through BaseViewModel and exposes them as LiveData.
 * The constructor passes that folder to startLoading and requests the first load; reload()
 * requests another.
 */
package com.brivanix.kuaiya.web.ui.gif.captureRecord;

import android.arch.lifecycle.LiveData;

import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel;
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * The photos the remote camera took (the web-camera folder), newest first; the list reloads when
 * the folder changes.
 */
public class CaptureRecordViewModel extends BaseViewModel<ViewModelInfo, ArrayList<File>> {

    public CaptureRecordViewModel(ViewModelInfo info) {
        super(info);
        startLoading(StoragePaths.getInstance().getWebCameraDir());
        requestRefresh();
    }

    public LiveData<ArrayList<File>> getDataList() {
        return getLiveData();
    }

    public void reload() {
        requestRefresh();
    }

    @Override
    protected ArrayList<File> loadData() {
        // type 1: images, order 1: by time
        return FileUtils.getFileList(StoragePaths.getInstance().getWebCameraDir(), 1, 1);
    }
}
