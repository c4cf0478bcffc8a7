/*
 * Converts a string with TextHelper.toDisplayText on the TaskExecutor pool and writes the result
 * into a TextView on the main thread.
 */
package com.brivanix.kuaiya.ws.component.file.binding;

import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.text.TextHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TextBinder {

    public static void bindText(final String text, final TextView textView) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // The conversion runs inside subscribe, which subscribeOn moves onto the executor.
                // observeOn then brings the result back to the main thread before setText runs.
                e.onNext(TextHelper.toDisplayText(text));
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // textView is used without a null check, so callers must pass a view.
                        textView.setText(s);
                    }
                });
    }
}
