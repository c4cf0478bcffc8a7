/*
 * Shows upload records in a selectable RecyclerView list, picking one of eight row kinds for each
 * record from its record type, its upload position and the state of its file on disk.
 * getItemViewType picks a type constant, onCreateViewHolder turns it into a holder class that
 * inflates the shared row layout, and onBindViewHolder passes the record to that holder's
 * bindItem. Every holder first runs RecordViewHolder.bindItem, which wires the click callbacks,
 * then fills in the icon, title, tip and description. App and pack rows work out their tip text on
 * a thread pool and apply it on the main thread only while the holder still shows the same record.
 */
package com.brivanix.kuaiya.web.ui.send.record

import android.content.Context
import android.content.pm.PackageInfo
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.activity.ActivityUtils
import com.brivanix.kuaiya.ws.base.app.AppInfo as AppInfoUtils
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.base.system.ActivityManagers
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.CheckableViewHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.file.binding.ApkInfoBinder
import com.brivanix.kuaiya.ws.component.file.binding.AudioInfoBinder
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.thumb.FileIcons
import com.brivanix.kuaiya.ws.component.webshareSdk.db.upload.UploadItem
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.json.JSONArray
import org.json.JSONException

class RecordAdapter(context: Context) : SelectableAdapter<UploadItem>(context) {
    /**
     * View-type constants returned by getItemViewType; a record whose type is not 0 to 3 gets -1,
     * which onCreateViewHolder sends to FileViewHolder.
     */
    private var TYPE_APP = 0
    private val TYPE_MISSING = 1
    private val TYPE_FOLDER = 2
    private val TYPE_AUDIO = 3
    private val TYPE_APK = 4
    private val TYPE_FILE = 5
    private val TYPE_PACK = 6
    private val TYPE_IMAGES = 7

    /**
     * Each request is built on first use and then reused for every row of its kind; callers check
     * context for null first, since the initializer asserts it is non-null.
     */
    private val mListAppRequest by lazy {
        GlideApp.with(this.context!!).asDrawable().listApp()
    }

    private val mListAudioRequest by lazy {
        GlideApp.with(this.context!!).asDrawable().listAudio()
    }

    private val mListApkRequest by lazy {
        GlideApp.with(this.context!!).asDrawable().listApk()
    }

    private val mListPhotoRequest by lazy {
        GlideApp.with(this.context!!).asDrawable().listPhoto()
    }
    private val mListVideoRequest by lazy {
        GlideApp.with(this.context!!).asDrawable().listVideo()
    }
    private val mListFileRequest by lazy {
        GlideApp.with(this.context!!).asDrawable().listFile()
    }

    /**
     * Adds every record whose isUploaded is false to the adapter's selection, then redraws the
     * rows so their check state shows the change.
     */
    fun collectIncomplete() {
        dataList.filterNot {
            it.isUploaded
        }.forEach {
            selectedItems.add(it)
        }
        notifyItemsChanged()
    }

    // record type: 0 single entry, 1 pack, 2 and 3 image groups;
    // a single entry with uploadPos 5 is an app whose path is its package name
    override fun getItemViewType(i: Int): Int {
        val item = getItem(i)
        val type = item?.type
        // A null item or a null type falls through to -1. For example, type 0 with uploadPos 5
        // gives TYPE_APP without touching the disk, while type 0 with an existing regular audio
        // file gives TYPE_AUDIO.
        return if (type != null && type == 0) {
            if (item!!.uploadPos != 5) {
                val file = File(item.path)
                // The file is checked each time the view type is asked for, so a file deleted
                // after the record was saved shows as a missing row when its row is next rebound.
                if (!file.exists()) {
                    TYPE_MISSING
                } else {
                    // The directory test runs first, so a directory becomes a folder row before
                    // any audio or APK test is made.
                    if (file.isDirectory) {
                        TYPE_FOLDER
                    } else if (FileUtils.isAudioFile(file)) {
                        TYPE_AUDIO
                    } else if (FileUtils.isApkFile(file)) {
                        TYPE_APK
                    } else {
                        TYPE_FILE
                    }
                }
            } else {
                TYPE_APP
            }
        } else if (type != null && type == 1) {
            TYPE_PACK
        } else if (type != null && (type == 2 || type == 3)) {
            TYPE_IMAGES
        } else {
            -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when (i) {
            // Every holder inflates the same layout; they differ only in which optional views
            // their init blocks make visible and in how they fill them.
            TYPE_APP -> AppViewHolder(inflateItem(parent))
            TYPE_MISSING -> UnavailableViewHolder(inflateItem(parent))
            TYPE_FOLDER -> FolderViewHolder(inflateItem(parent))
            TYPE_AUDIO -> AudioViewHolder(inflateItem(parent))
            TYPE_APK -> ApkViewHolder(inflateItem(parent))
            TYPE_FILE -> FileViewHolder(inflateItem(parent))
            TYPE_PACK -> PackViewHolder(inflateItem(parent))
            TYPE_IMAGES -> ImageGroupViewHolder(inflateItem(parent))
            else -> FileViewHolder(inflateItem(parent))
        }
    }

    private fun inflateItem(viewGroup: ViewGroup): View {
        return inflateItemView(R.layout.listitem_send_record, viewGroup)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // If there is no item at this position, the holder keeps whatever it showed before.
        getItem(i)?.let { item ->
            when (holder) {
                is AppViewHolder -> holder.bindItem(i, item)
                is UnavailableViewHolder -> holder.bindItem(i, item)
                is FolderViewHolder -> holder.bindItem(i, item)
                is AudioViewHolder -> holder.bindItem(i, item)
                is ApkViewHolder -> holder.bindItem(i, item)
                is FileViewHolder -> holder.bindItem(i, item)
                is PackViewHolder -> holder.bindItem(i, item)
                is ImageGroupViewHolder -> holder.bindItem(i, item)
            }
        }
    }

    private inner class UnavailableViewHolder(itemView: View) :
        RecordViewHolder(itemView) {
        init {
            // A missing file still gets the menu button but no description line.
            menuView.visibility = View.VISIBLE
        }

        override fun bindItem(i: Int, item: UploadItem) {
            super.bindItem(i, item)
            iconView.setImageDrawable(FileIcons.getIconForFile(item.file))
            titleView.text = item.displayName
            // The tip is set to the file-not-found string and coloured red instead of showing a
            // size.
            tipView.setText(R.string.comm_file_not_exits)
            tipView.setTextColor(ResourcesUtil.getColor(R.color.red_500))
        }
    }

    private inner class ApkViewHolder(itemView: View) :
        RecordViewHolder(itemView) {
        init {
            descView.visibility = View.VISIBLE
            menuView.visibility = View.VISIBLE
        }

        override fun bindItem(i: Int, item: UploadItem) {
            super.bindItem(i, item)
            if (context != null) {
                mListApkRequest.load(item.file).into(iconView)
            }
            titleView.text = item.displayName
            // ApkInfoBinder writes the package details into the description view.
            ApkInfoBinder.bindApkInfo(item.file, descView, null)
            // The size is read from the stored path, not from item.file.
            tipView.text = FileUtils.formatFileSize(File(item.path))
        }
    }

    private inner class AppViewHolder(itemView: View) :
        RecordViewHolder(itemView) {

        init {
            descView.visibility = View.VISIBLE
            menuView.visibility = View.VISIBLE
        }

        /**
         * Remembers the record this holder was last bound to, so a lookup that finishes after the
         * holder has been recycled can be told apart and dropped.
         */
        private var boundItem: UploadItem? = null

        override fun bindItem(i: Int, item: UploadItem) {
            super.bindItem(i, item)
            boundItem = item
            if (context != null) {
                mListAppRequest.load(item.file).into(iconView)
            }
            titleView.text = item.displayName

            // For app records the path holds a package name; a failed lookup, such as a package
            // that is not installed, is caught and leaves packageInfo null, so isInstalled stays
            // false.
            val observable = Observable.create(ObservableOnSubscribe<AppInfo> { emitter ->
                val appInfo = AppInfo()
                var packageInfo: PackageInfo? = null
                try {
                    val packageName = item.path
                    packageInfo = ActivityManagers.getPackageManager().getPackageInfo(packageName, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (packageInfo != null) {
                    appInfo.isInstalled = true
                    appInfo.version = packageInfo.versionName
                    try {
                        val applicationInfo = packageInfo.applicationInfo
                        // Uses publicSourceDir unless it is empty, then sourceDir. The formatted
                        // size of that file is stored in name, and the subscriber shows it as the
                        // tip.
                        val sourceDir =
                            if (applicationInfo.publicSourceDir.isEmpty()) {
                                applicationInfo.sourceDir
                            } else {
                                applicationInfo.publicSourceDir
                            }
                        if (sourceDir.isNotEmpty()) {
                            appInfo.name = FileUtils.formatFileSize(File(sourceDir))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                emitter.onNext(appInfo)
                emitter.onComplete()
            })
            // The lookup runs on the shared TaskExecutor pool and its result is delivered on the
            // main thread, where views may be touched.
            val executor = TaskExecutor.getInstance()
            observable
                .subscribeOn(Schedulers.from(executor.getThreadPool()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Drops the result if the activity has finished or the holder now shows
                    // another record. For example, if the holder is reused for record B before A's
                    // lookup returns, boundItem is B, so A's result is ignored.
                    if (ActivityUtils.isFinished(activity) || boundItem !== item)
                        return@subscribe
                    try {
                        // An installed app gets a black tip with its size and "v" plus its
                        // versionName as the description; otherwise the tip is red, reads
                        // app-not-installed, and the description is cleared.
                        tipView.setTextColor(
                            ResourcesUtil.getColor(
                                if (it.isInstalled)
                                    R.color.black_500
                                else
                                    R.color.red_500
                            )
                        )
                        if (it.isInstalled)
                            tipView.text = it.name
                        else
                            tipView.setText(R.string.comm_app_not_install)
                        descView.text =
                            if (it.isInstalled) "v${it.version}" else ""
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } catch (e: Error) {
                        e.printStackTrace()
                    }
                }
        }

        /**
         * Carries the lookup result to the main thread; isInstalled defaults to false, which is
         * what a failed lookup reports.
         */
        private inner class AppInfo {
            var isInstalled: Boolean = false
            var name: String? = null
            var version: String? = null
        }
    }

    private inner class FolderViewHolder(itemView: View) :
        RecordViewHolder(itemView) {
        init {
            // Folder rows show the right arrow instead of the menu button.
            arrowView.visibility = View.VISIBLE
        }

        override fun bindItem(i: Int, item: UploadItem) {
            super.bindItem(i, item)
            iconView.setImageDrawable(DrawableUtils.getDrawable(R.drawable.vc_file_folder))
            titleView.text = item.displayName
            // The file count is worked out while binding, on the main thread, and put into the
            // folder-count string.
            tipView.text = ResourcesUtil.getString(R.string.comm_filenum_file)
                .format(FileUtils.countFiles(item.file, 0))
        }
    }

    private inner class AudioViewHolder(itemView: View) :
        RecordViewHolder(itemView) {
        init {
            descView.visibility = View.VISIBLE
            menuView.visibility = View.VISIBLE
        }

        override fun bindItem(i: Int, item: UploadItem) {
            super.bindItem(i, item)
            if (context != null) {
                mListAudioRequest.load(item.file).into(iconView)
            }
            // When uploadPos is 2, AudioInfoBinder fills the title as well as the description;
            // otherwise the title is the record's displayName and the binder fills only the
            // description.
            if (item.uploadPos != 2) {
                titleView.text = item.displayName
                AudioInfoBinder.bindAudioInfo(item.file, null, descView)
            } else {
                AudioInfoBinder.bindAudioInfo(item.file, titleView, descView)
            }
            tipView.text = FileUtils.formatFileSize(File(item.path))
        }
    }

    private inner class FileViewHolder(itemView: View) :
        RecordViewHolder(itemView) {
        init {
            menuView.visibility = View.VISIBLE
        }

        override fun bindItem(i: Int, item: UploadItem) {
            super.bindItem(i, item)
            val file = File(item.path)
            if (context != null) {
                // Images and videos get thumbnails through their own Glide requests; any other
                // file gets a static icon chosen by FileIcons.
                if (FileUtils.isImageFile(file)) {
                    mListPhotoRequest.load(file).into(iconView)
                } else if (FileUtils.isVideoFile(file)) {
                    mListVideoRequest.load(file).into(iconView)
                } else {
                    iconView.setImageDrawable(FileIcons.getIconForFile(file))
                }
            }
            titleView.text = item.displayName
            tipView.text = FileUtils.formatFileSize(file)
        }
    }

    private inner class ImageGroupViewHolder(itemView: View) :
        RecordViewHolder(itemView) {
        init {
            arrowView.visibility = View.VISIBLE
        }

        override fun bindItem(i: Int, item: UploadItem) {
            super.bindItem(i, item)

            if (context != null) {
                mListPhotoRequest.load(item.file).into(iconView)
            }
            titleView.text = item.displayName
            // paths holds a JSON array string, and the image count is its length. For example,
            // ["a.jpg","b.jpg"] gives 2; text that does not parse falls back to 0.
            val paths = item.paths
            try {
                val count = JSONArray(paths).length()
                tipView.text = ResourcesUtil.getString(R.string.comm_filenum_image).format(count)
            } catch (e: JSONException) {
                e.printStackTrace()
                tipView.text = ResourcesUtil.getString(R.string.comm_filenum_image).format(0)
            }
        }
    }

    private inner class PackViewHolder(itemView: View) :
        RecordViewHolder(itemView) {
        init {
            arrowView.visibility = View.VISIBLE

        }

        /**
         * Same role as in AppViewHolder: it lets the async size total be thrown away once the
         * holder has been rebound.
         */
        private var boundItem: UploadItem? = null

        override fun bindItem(i: Int, b: UploadItem) {
            super.bindItem(i, b)
            boundItem = b
            // Adds up the sizes of every path in the pack's JSON array off the main thread. For
            // example, entries of 1024 and 2048 bytes give 3072, which FileUtils.formatSize turns
            // into text. A paths string that does not parse leaves the total at 0.
            val observable =
                Observable.create(ObservableOnSubscribe<PackInfo> { emitter ->
                    val packInfo = PackInfo()
                    packInfo.file = b.file
                    var length: Long = 0
                    try {
                        val jsonArray = JSONArray(b.paths)
                        val size = jsonArray.length()
                        for (j in 0 until size) {
                            val path = jsonArray.optString(j)
                            val file =
                                if (b.uploadPos == 5) {
                                    File(AppInfoUtils.resolvePath(path))
                                } else {
                                    File(path)
                                }

                            length += FileUtils.getSize(file)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    packInfo.size = FileUtils.formatSize(length)
                    emitter.onNext(packInfo)
                    emitter.onComplete()
                })
            val executor = TaskExecutor.getInstance()
            observable
                .subscribeOn(Schedulers.from(executor.getThreadPool()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Skips the update if the activity is finished or the holder has moved on to
                    // another record.
                    if (ActivityUtils.isFinished(activity) || boundItem !== b)
                        return@subscribe
                    try {
                        if (context != null) {
                            // If the pack file cannot be loaded as an image, Glide shows the
                            // FileIcons icon for it instead.
                            mListFileRequest.load(it.file).error(FileIcons.getIconForFile(it.file)).into(iconView)
                        }
                        tipView.text = it.size
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } catch (e: Error) {
                        e.printStackTrace()
                    }
                }

            // The title is set at once, while the icon and size tip appear only when the
            // background total arrives.
            titleView.text = b.displayName
        }

        /**
         * Carries the pack file and its formatted total size from the worker thread to the
         * main-thread subscriber.
         */
        private inner class PackInfo {
            var file: File? = null
            var size: String? = null
        }
    }

    /**
     * Base holder: looks up the row views once, gives the menu and arrow views their drawables,
     * and routes clicks to the adapter's child-click listener.
     */
    private open inner class RecordViewHolder(itemView: View) :
        CheckableViewHolder<UploadItem>(itemView) {
        override fun getCheckView(): ImageView? {
            return selectView
        }

        /**
         * Nullable because the select view is reached only through getCheckView, and bindItem
         * attaches its listener with a null-safe call.
         */
        private var selectView: ImageView? = itemView.findViewById<ImageView>(R.id.imageview_select)
        protected val iconView: ImageView = itemView.findViewById(R.id.imageview_icon)
        protected val titleView: TextView = itemView.findViewById(R.id.textview_title)
        protected val tipView: TextView = itemView.findViewById(R.id.textview_tip)
        protected val descView: TextView = itemView.findViewById(R.id.textview_desc)
        protected val menuView: ImageView = itemView.findViewById<ImageView>(R.id.imageview_menu).apply {
            setImageDrawable(mMenuDrawable)
        }
        protected val arrowView: ImageView = itemView.findViewById<ImageView>(R.id.imageview_right_arrow).apply {
            setImageDrawable(mRightArrowDrawable)
        }

        // child click ids: 0 select box, 1 item, 2 item long press, 3 menu
        open fun bindItem(i: Int, item: UploadItem) {

            // Listeners are set again on every bind so that the position and record they report
            // match the row now shown.
            getCheckView()?.setOnClickListener {
                onItemChildClickListener?.onItemChildClick(0, it, i, item)
            }
            menuView.setOnClickListener {
                onItemChildClickListener?.onItemChildClick(3, it, i, item)
            }
            itemView.setOnClickListener {
                onItemChildClickListener?.onItemChildClick(1, it, i, item)
            }

            itemView.setOnLongClickListener {
                onItemChildClickListener?.onItemChildClick(2, it, i, item)
                // Returning true consumes the long press, so no normal click follows it.
                true
            }
            // Hands the record to CheckableViewHolder's bind only after all click listeners are in
            // place.
            bind(item)
        }

        override fun isSelectionEnabled(): Boolean {
            // The adapter's isCheckMode flag decides whether rows are in check mode.
            return this@RecordAdapter.isCheckMode
        }

        /**
         * Selection is kept by the adapter rather than the holder, so a recycled holder shows the
         * checked state of its new record.
         */
        override fun isSelected(item: UploadItem): Boolean {
            return this@RecordAdapter.isSelected(item)
        }
    }


}
