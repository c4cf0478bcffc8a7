/*
 * Reads audio details from a file on the TaskExecutor pool and shows them on the main thread. The
 * title goes to titleView and the text from getSubtitle goes to subtitleView. The call returns at
 * once, and the labels change only when loading has finished.
 */
package com.brivanix.kuaiya.ws.component.file.binding;

import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.file.media.audio.DmAudio;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class AudioInfoBinder {

    public static void bindAudioInfo(final File file, final TextView titleView, final TextView subtitleView) {
        Observable
                .create(new ObservableOnSubscribe<DmAudio>() {
                    @Override
                    public void subscribe(ObservableEmitter<DmAudio> e) throws Exception {
                        // DmAudio.fromFile runs on the executor thread chosen by subscribeOn, so
                        // its work stays off the UI thread.
                        e.onNext(DmAudio.fromFile(file));
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DmAudio>() {
                    @Override
                    public void accept(DmAudio audio) throws Exception {
                        if (audio != null) {
                            // Each target view is optional, and a null view is skipped.
                            if (titleView != null) {
                                titleView.setText(audio.mTitle);
                            }
                            if (subtitleView != null) {
                                subtitleView.setText(audio.getSubtitle());
                            }
                        }
                    }
                });
    }
}
