/*
 * A base activity that measures and clears the app's cache folders; at present the only folder is
 * the Glide disk cache path from WsAppGlideModule. At initData it starts a FileScanner on the
 * paths and computes their total size. After that, file changes schedule the RefreshTask built in
 * createHandler, and onRestart recomputes the size. Sizing and deletion run on TaskExecutor's
 * executor and report back on the main thread, with sizes going to the abstract onCacheSizeUpdated
 * that subclasses display.
 */
package com.brivanix.kuaiya.web.ui.setting.clearcache;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.file.scan.FileScanListener;
import com.brivanix.kuaiya.ws.base.file.scan.FileScanner;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.glide.WsAppGlideModule;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ClearCacheActivity extends BaseActivity {
    private String[] cachePaths;
    private ArrayList<String> cachePathList;
    private FileScanner cacheMonitor;

    @Override
    public void initData() {
        // cachePaths drives size measurement, while its copy cachePathList drives watching and
        // clearing; both start with the same single path.
        cachePaths = new String[]{
                WsAppGlideModule.getDiskCachePath(this)
        };

        cachePathList = new ArrayList<>();
        cachePathList.addAll(Arrays.asList(cachePaths));

        startCacheMonitor();
        // The first size is computed right away instead of waiting for a file change.
        getCacheSize();
    }

    private void startCacheMonitor() {
        cacheMonitor = new FileScanner(new FileScanListener() {
            @Override
            public void onChanged(boolean added, String path) {
                // Any add or remove under a watched path only asks for a refresh; the RefreshTask
                // then calls getCacheSize.
                scheduleRefresh();
            }
        });
        cacheMonitor.startWatching(cachePathList);
    }

    @Override
    public void createHandler() {
        // The task holds this activity as its owner and receives 500 as its time argument.
        weakTask = new RefreshTask(this, 500);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The size is recomputed when returning from another screen, since that screen may have
        // changed the cache.
        getCacheSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher is stopped here, and cachePathList is cleared afterwards, so a clearCache
        // call after this point would delete nothing.
        cacheMonitor.stopWatching();
        cachePathList.clear();
    }

    private void getCacheSize() {
        // Sums FileUtils.getSize over every cache path on the executor thread and delivers the
        // total on the main thread; with paths of 3 MB and 2 MB, the subclass would get 5 MB. The
        // finally block makes sure exactly one value is emitted.
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) {
                long size = 0;
                try {
                    // a failure part-way reports 0 rather than a partial total
                    long total = 0;
                    for (String path : cachePaths) {
                        total += FileUtils.getSize(path);
                    }
                    size = total;
                } catch (Exception | Error e) {
                    e.printStackTrace();
                } finally {
                    emitter.onNext(size);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long size) {
                try {
                    // Errors from the subclass's display code are printed and swallowed.
                    onCacheSizeUpdated(size);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 子类实现，用于更新界面缓存大小显示
     */
    protected abstract void onCacheSizeUpdated(long cacheSize);

    protected void clearCache() {
        // The list is copied into an array of its own size so that clearPaths receives the current
        // paths as varargs.
        String[] ss = new String[cachePathList.size()];
        clearPaths(cachePathList.toArray(ss));
        EventLogger.logEvent("setting_clearcache_clear");
    }

    private void clearPaths(final String... paths) {
        // The second subscribeOn makes the subscription happen on the main thread, so the
        // doOnSubscribe that shows the progress dialog runs there before the deletion moves to the
        // executor.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                try {
                    // An exception on one path ends the loop, which leaves the later paths
                    // undeleted.
                    for (String path : paths) {
                        FileUtils.deleteFile(path, false);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                } finally {
                    // true is emitted even after a failure, so the dialog is dismissed in that
                    // case too.
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor())).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                ClearCacheActivity.this.showProgressDialog(R.string.comm_cleaning, true);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) {
                // If the activity was destroyed during the deletion, the dialog is left alone.
                if (destroyed) {
                    return;
                }
                hideProgressDialog();
            }
        });
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity and reaches it only
     * through getOwner().
     */
    private static class RefreshTask extends WeakOwnerTask<ClearCacheActivity> {

        private RefreshTask(ClearCacheActivity owner, int time) {
            super(owner, time);
        }

        @Override
        public void onRefresh() {
            getOwner().getCacheSize();
        }
    }
}
