/*
 * Fills an APK's version label and install-state label without blocking the UI. bindApkInfo builds
 * a DmApk from the file on the TaskExecutor pool and hands it to the main thread. There,
 * setVersionText and setInstallState write the two views. Both setters can also be called directly
 * on the main thread with a DmApk that is already loaded.
 */
package com.brivanix.kuaiya.ws.component.file.binding;

import android.text.TextUtils;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.app.DmApk;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.AppResources;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ApkInfoBinder {

    public static void bindApkInfo(final File file, final TextView versionView, final TextView stateView) {
        Observable
                .create(new ObservableOnSubscribe<DmApk>() {
                    @Override
                    public void subscribe(ObservableEmitter<DmApk> e) throws Exception {
                        DmApk apk = DmApk.fromFile(file);
                        // When no DmApk can be built, only onComplete is sent. In that case accept
                        // never runs, and both views keep whatever text they already had.
                        if (apk != null) {
                            e.onNext(apk);
                        }
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DmApk>() {
                    @Override
                    public void accept(DmApk apk) throws Exception {
                        if (apk != null) {
                            // Either view may be null, and that label is then skipped.
                            if (versionView != null) {
                                setVersionText(versionView, apk);
                            }
                            if (stateView != null) {
                                setInstallState(stateView, apk);
                            }
                        }
                    }
                });
    }

    public static void setVersionText(TextView versionView , DmApk apk) {
        if (versionView == null) {
            return;
        }
        try {
            if (apk != null
                    && !TextUtils.isEmpty(apk.mVersionName)) {
                // A version name of 2.3 is shown as v2.3. A null apk or an empty name clears the
                // text.
                versionView.setText("v".concat(apk.mVersionName));
            } else {
                versionView.setText("");
            }
        } catch (Exception | Error e) {
            // Exceptions and Errors raised while setting the text are printed and not rethrown.
            e.printStackTrace();
        }
    }

    public static void setInstallState(TextView stateView , DmApk apk) {
        if (stateView == null) {
            return;
        }
        try {
            // State 0 shows comm_apk_installed and state 1 shows comm_apk_old_version. Any other
            // state, or a null apk, clears the label.
            boolean isInstalled = apk != null
                    && (apk.mApkState == 0 || apk.mApkState == 1);
            if (isInstalled) {
                stateView.setText(apk.mApkState == 0 ?
                        AppResources.StringRes.comm_apk_installed
                        : AppResources.StringRes.comm_apk_old_version
                );
            } else {
                stateView.setText("");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
