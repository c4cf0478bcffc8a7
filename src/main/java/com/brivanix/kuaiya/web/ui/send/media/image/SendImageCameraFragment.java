/*
 * Shows the images in the camera folder under the middle tab. The view-model setup waits until
 * CameraFileHelper has returned the camera path on a TaskExecutor thread. Back on the main thread,
 * that path becomes imageFolder, and the grid's own initViewModel then builds the list from it.
 */
package com.brivanix.kuaiya.web.ui.send.media.image;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.file.media.CameraFileHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

/**
 * 拍摄-拍摄
 *
 */
public class SendImageCameraFragment extends BaseCameraAllFragment {
    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // This is set after the parent has read the extras, so it holds even when the intent
        // carries no folder path. With it set, the left title reads gallery and the page title
        // comes from the folder name.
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
    protected void initEmptyView() {
        super.initEmptyView();
        emptyView.setDesc(R.string.sendimagecamera_empty_desc);
    }

    @Override
    protected void initViewModel() {
        // resolve the camera folder off the main thread, then load it on the main thread
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // Emits exactly one path and then completes, so accept runs at most once per
                // initViewModel call.
                emitter.onNext(CameraFileHelper.getCameraPath());
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) {
                        // A page left before the path is known has no activity to load into.
                        if (!isAdded()) {
                            return;
                        }
                        imageFolder = new File(path);
                        // This override replaced the grid's setup, so it is called explicitly
                        // here. It reads imageFolder, which is why the assignment must come first.
                        SendImageCameraFragment.super.initViewModel();
                    }
                });
    }
}
