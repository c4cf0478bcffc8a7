/*
 * Loads data of type T off the main thread and publishes it through LiveData. Refresh requests
 * from callers, a directory watcher and a media-store ContentObserver all pass through
 * refreshHandler, whose onRefresh calls doRefresh; doRefresh runs the subclass's loadData and sets
 * the result. onCleared stops the watcher, unregisters the observer, clears disposables and
 * removes pending handler messages. Sharing and archive helpers are created lazily and only
 * forwarded to.
 */
package com.brivanix.kuaiya.ws.component.arfc

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.database.ContentObserver
import android.net.Uri
import android.provider.MediaStore
import com.brivanix.kuaiya.ws.base.AppContext
import com.brivanix.kuaiya.ws.base.file.scan.FileScanner
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask
import com.brivanix.kuaiya.ws.common.event.EventBus
import com.brivanix.kuaiya.ws.component.sharefile.ShareFileManager
import com.brivanix.kuaiya.ws.component.sharefile.TransferRequest
import com.brivanix.kuaiya.ws.component.archive.ArchiveRequest
import com.brivanix.kuaiya.ws.component.archive.ArchiveActionDialogs
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback
import java.io.File
import java.io.IOException
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.withContext

/**
 *
 * @param vmInfo viewModel必要信息
 */
abstract class BaseViewModel<I : ViewModelInfo, T>(protected val vmInfo: I) : ViewModel() {

    protected val tag = javaClass.simpleName

    /**
     * Being a nested rather than inner class, it holds no implicit reference to the model and
     * reaches it only through getOwner().
     */
    class ViewModelRefreshHandler<I : ViewModelInfo, T>(model: BaseViewModel<I, T>, limit: Int)
        : WeakOwnerTask<BaseViewModel<I, T>>(model, limit) {
        override fun onRefresh() {
            // When getOwner() returns null the refresh is dropped and nothing is loaded.
            getOwner()?.run { doRefresh() }
        }
    }

    /**
     * 外部调用该方法触发LiveData刷新
     */
    fun requestRefresh() {
        // Refreshes go through refreshHandler rather than loading directly, so vmInfo.limit
        // applies to them.
        refreshHandler.refresh()
    }

    /**
     * vmInfo.limit is read once, when the handler is first used; changing limit afterwards has no
     * effect on it.
     */
    protected val refreshHandler: WeakOwnerTask<BaseViewModel<I, T>> by lazy {
        ViewModelRefreshHandler(this, vmInfo.limit)
    }

    /**
     * liveData and mutableLiveData return this same instance, created on the first read of either.
     */
    private var liveDataField: MutableLiveData<T>? = null

    val liveData: LiveData<T>
        get() = mutableLiveData

    //子类刷新数据调这个
    protected val mutableLiveData: MutableLiveData<T>
        get() {
            return if (liveDataField == null) {
                MutableLiveData<T>().also {
                    liveDataField = it
                }
            } else liveDataField!!
        }

    /**
     * 子类实现，加载数据
     */
    @Throws(IOException::class)
    protected abstract fun loadData(): T

    //文件监听器回调
    fun onFileChanged(flag: Boolean, path: String, isDbObserver: Boolean) {
        // flag, path and isDbObserver are ignored; every change triggers the same full reload.
        requestRefresh()
    }

    private var pathLoader: FileScanner? = null

    /**
     * 强制加载文件
     */
    protected fun startLoading(path: String) {
        // Stopping the current watch first keeps a single path watched; the scanner itself is
        // created once and reused on later calls.
        cancelLoading()
        if (pathLoader == null) {
            //监听文件变化并刷新数据
            pathLoader = FileScanner { flag, changedPath ->
                onFileChanged(flag, changedPath, false)
            }
        }
        pathLoader?.startWatching(path)
    }

    //取消强制加载
    private fun cancelLoading() {
        // Does nothing if startLoading was never called.
        pathLoader?.stopWatching()
    }

    private var observer: ContentObserver? = null

    /**
     * 注册媒体数据库监听器
     */
    protected fun registerObserver(uri: Uri) {
        vmInfoApplication()
        vmInfo.application?.apply {
            // One observer is created and reused; it is built on refreshHandler, so onChange is
            // delivered through that handler.
            val ob = observer ?: object : ContentObserver(refreshHandler) {
                override fun onChange(selfChange: Boolean) {
                    super.onChange(selfChange)
                    onFileChanged(false, "", true)
                }
            }.also { observer = it }
            // notifyForDescendants is false, so only changes to exactly this uri are reported.
            contentResolver.registerContentObserver(uri, false, ob)
        }
    }

    /**
     * Fills in vmInfo.application from the app context when the caller left it unset, so the
     * observer can still be registered.
     */
    private fun vmInfoApplication() {
        if (vmInfo.application == null) {
            // as? yields null when the context is not an Application, and registerObserver then
            // registers nothing.
            vmInfo.application = AppContext.getInstance().getContext() as? Application
        }
    }

    //解注册媒体数据库监听器
    private fun unregisterObserver() {
        // With no application or no observer created yet, there is nothing to unregister.
        vmInfo.application?.apply {
            observer?.apply {
                contentResolver.unregisterContentObserver(this)
            }
        }
    }

    private var disposablesField: EventBus? = null

    /**
     * Created on first access; onCleared reads the backing field so it never builds one just to
     * clear it.
     */
    protected val disposables: EventBus
        get() = disposablesField ?: EventBus().apply { disposablesField = this }

    //在destroy前需要关掉文件监听器
    override fun onCleared() {
        disposablesField?.clear()
        cancelLoading()
        unregisterObserver()
        // A null token removes every pending callback and message, so no refresh runs after the
        // model is cleared.
        refreshHandler.removeCallbacksAndMessages(null)
    }

    private fun doRefresh() {
        launch(UI) {
            // loadData runs in the CommonPool context, and the result is assigned on UI because
            // LiveData.value must be set on the main thread.
            try {
                // Only IOException is caught here; if loading throws it, the previous value is
                // left in place.
                mutableLiveData.value = withContext(CommonPool) { loadData() }
            } catch (e: IOException) {
                // The previous value is kept when loading fails.
            }
        }
    }

    protected val imageUri: Uri by lazy {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    protected val audioUri: Uri by lazy {
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    }

    protected val mVideoUri: Uri by lazy {
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    protected val mShareFileManager by lazy { ShareFileManager() }

    //文件压缩、解压实例，提供压缩、解压双接口
    protected val mZipFileManager by lazy { ArchiveActionDialogs() }

    /**
     * Open so subclasses can change how a plain share is handled; the activity variant below
     * cannot be overridden.
     */
    open fun shareInfo(shareInfo: TransferRequest, listener: ShareFileManager.Listener) {
        mShareFileManager.share(shareInfo, listener)
    }

    fun shareInfoWithActivity(activity: Activity, shareInfo: TransferRequest, listener: ShareFileManager.Listener) {
        mShareFileManager.share(activity, shareInfo, listener)
    }

    fun unzip(activity: Activity, file: File, path: String, listener: ResultCallback) {
        mZipFileManager.unzip(activity, file, path, listener)
    }

    fun sendShareInfo(activity: Activity, info: ArchiveRequest, listener: ResultCallback) {
        // Compression goes through compressWithCheck, with the outcome reported to listener.
        mZipFileManager.compressWithCheck(activity, info, listener)
    }

}
