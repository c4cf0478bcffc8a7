package com.brivanix.kuaiya.web.ui.send.media.image;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.file.media.CameraFileHelper;

import io.reactivex.b.d;
import io.reactivex.c_2;
import io.reactivex.d_2;
import io.reactivex.e;

import java.io.File;

/**
 * 拍摄-拍摄
 *
 */
public class SendImageCameraFragment extends BaseCameraAllFragment {
    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // Set after super so the page always acts as a folder page, even when the intent carries
        // no folder path.
        fromImageFolder = true;
    }

    @Override
    protected void initTitleTab() {
        super.initTitleTab();
        titleTabView.selectMiddleButton();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        titleTabView.selectMiddleButton();
    }

    @Override
    protected void updateEmptyView() {
        super.updateEmptyView();
        emptyView.setDesc(R.string.sendimagecamera_empty_desc);
    }

    @Override
    protected void initViewModel() {
        // resolve the camera folder off the main thread, then load it on the main thread
        c_2.a(new e<String>() {
            @Override
            public void a(d_2<String> emitter) {
                // The camera path is emitted once and the stream then completes.
                emitter.a(CameraFileHelper.getCameraPath());
                emitter.R_();
            }
        }).b(io.reactivex.d.a.a(TaskExecutor.getInstance().getExecutor()))
                .a(io.reactivex.a.b.a.a())
                .b(new d<String>() {
                    @Override
                    public void a(String path) {
                        imageFolder = new File(path);
                        // The base initViewModel reads imageFolder, so it runs only after the path
                        // has been resolved.
                        SendImageCameraFragment.super.initViewModel();
                    }
                });
    }
}
