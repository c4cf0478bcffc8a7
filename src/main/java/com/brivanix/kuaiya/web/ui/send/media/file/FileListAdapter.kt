/*
 * Feeds a RecyclerView of File rows for the send screens. It picks a row layout from the adapter's
 * mode or, in modes it does not list, from the kind of each file. getItemViewType yields a type
 * code, onCreateViewHolder maps that code to a holder class, and onBindViewHolder passes the row's
 * File to that holder's bindData. Every holder extends BaseFileViewHolder, which tints tagged
 * rows, forwards clicks to onItemChildClick with a numeric kind and reads selection state from the
 * adapter. Video folder and document rows compute counts and covers on TaskExecutor's pool through
 * RxJava and apply them on the main thread.
 */
package com.brivanix.kuaiya.web.ui.send.media.file

import android.annotation.TargetApi
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.send.media.file.document.folder.SendDocumentFolderViewModel
import com.brivanix.kuaiya.web.ui.send.media.file.video.OtherVideoFolder
import com.brivanix.kuaiya.ws.base.activity.ActivityUtils
import com.brivanix.kuaiya.ws.base.app.DmApk
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.base.storage.StorageUtils
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.CheckableViewHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.file.binding.ApkInfoBinder
import com.brivanix.kuaiya.ws.component.file.binding.AudioInfoBinder
import com.brivanix.kuaiya.ws.component.file.binding.TextBinder
import com.brivanix.kuaiya.ws.component.file.media.audio.DmAudio
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.glide.GlideRequest
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.thumb.FileIcons
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class FileListAdapter(context: Context, private val mode: Int) : SelectableAdapter<File>(context) {

    /**
     * Stays 0 in this class and no TYPE_ constant is 0, so rows only reach the storage holder when
     * useFixedType forces it.
     */
    private var storageViewType = 0

    /**
     * When true, every row reports storageViewType and is drawn as a storage row, whatever the
     * mode or the file.
     */
    var useFixedType = false
    /**
     * Path text that each row's absolute path is matched against in bindData; null or empty turns
     * tagging off.
     */
    var tagFile: String? = null

    /**
     * Built on first use; context!! throws if the adapter has no context by then, which is why
     * each load site is wrapped in context?.let.
     */
    private val mListPhotoRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(this.context!!).asDrawable().listPhoto()
    }

    private val mListAudioRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(this.context!!).asDrawable().listAudio()
    }

    private val mListVideoRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(this.context!!).asDrawable().listVideo()
    }

    /**
     * Shared by SimpleFileViewHolder and the video folder covers, so both load with the same Glide
     * options.
     */
    private val mListBigVideoRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(this.context!!).asDrawable().listBigVideo()
    }

    private val mListApkRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(this.context!!).asDrawable().listApk()
    }

    /**
     * Read at bind time: false hides the menu icon of detailed rows, and FolderViewHolder re-shows
     * its arrow only when it is true.
     */
    var showMenu = true

    private fun setItemBackground(itemView: View, hit: Boolean) {
        // Both branches set a background on every bind, so a recycled row never keeps the tint
        // from its previous file.
        itemView.setBackgroundResource(if (hit) R.drawable.recyclerview_item_tag_bg else R.drawable.comm_bg__white_black200)
    }

    override fun getItemCount(): Int {
        // In mode 11 the rows are document types from SendDocumentFolderViewModel, so the count
        // comes from there and not from the adapter's file list.
        return if (mode == 11) SendDocumentFolderViewModel.getCount() else super.getItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        // The fixed type overrides every mode, including 11.
        if (useFixedType) {
            return storageViewType
        }

        // Each listed mode gives one row type to all of its rows; any other mode inspects each
        // file.
        return when (mode) {
            2 -> TYPE_AUDIO
            3 -> TYPE_SIMPLE
            4 -> TYPE_OTHER
            6 -> TYPE_APK
            10 -> TYPE_VIDEO_FOLDER
            11 -> TYPE_DOCUMENT_FOLDER

            else -> {
                val file = getItem(position)
                if (file != null) {
                    // The first matching check wins, and the directory test runs after the audio,
                    // video and APK checks. For example, in mode 0 a directory that none of those
                    // checks match yields TYPE_FOLDER (6), which onCreateViewHolder turns into a
                    // FolderViewHolder.
                    return when {
                        FileUtils.isAudioFile(file) -> TYPE_AUDIO
                        FileUtils.isVideoFile(file) -> TYPE_VIDEO
                        FileUtils.isApkFile(file) -> TYPE_APK
                        file.isDirectory -> TYPE_FOLDER
                        else -> TYPE_OTHER
                    }
                }
                // A position with no item falls back to TYPE_OTHER.
                TYPE_OTHER
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // This branch is tested first, so if storageViewType ever equalled a TYPE_ constant,
            // every row of that type would become a storage row.
            storageViewType -> StorageViewHolder(inflateFileItem(parent))
            TYPE_AUDIO -> AudioViewHolder(inflateFileItem(parent))
            TYPE_VIDEO -> VideoViewHolder(inflateFileItem(parent))
            // Only the simple type uses the large video layout; every other holder shares
            // listitem_send_file.
            TYPE_SIMPLE -> SimpleFileViewHolder(inflateBigVideoItem(parent))
            TYPE_APK -> ApkViewHolder(inflateFileItem(parent))
            TYPE_FOLDER -> FolderViewHolder(inflateFileItem(parent))
            TYPE_VIDEO_FOLDER -> VideoFolderViewHolder(inflateFileItem(parent))
            TYPE_DOCUMENT_FOLDER -> DocumentFolderViewHolder(inflateFileItem(parent))
            else -> OtherFileViewHolder(inflateFileItem(parent))
        }
    }

    private fun inflateFileItem(group: ViewGroup): View {
        return inflateItemView(R.layout.listitem_send_file, group)
    }

    private fun inflateBigVideoItem(group: ViewGroup): View {
        return inflateItemView(R.layout.listitem_send_bigvideo, group)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Document folder rows have no File in the list, since in mode 11 the count comes from the
        // view model. They are therefore bound before getItem is called, and their content is
        // looked up by position.
        if (holder is DocumentFolderViewHolder) {
            holder.bindData(position, File(""))
            return
        }

        val file = getItem(position)
        // A null item skips binding entirely.
        if (file != null) {
            when (holder) {
                is StorageViewHolder -> holder.bindData(position, file)
                is AudioViewHolder -> holder.bindData(position, file)
                is VideoViewHolder -> holder.bindData(position, file)
                is SimpleFileViewHolder -> holder.bindData(position, file)
                is ApkViewHolder -> holder.bindData(position, file)
                is FolderViewHolder -> holder.bindData(position, file)
                is VideoFolderViewHolder -> holder.bindData(position, file)
                is OtherFileViewHolder -> holder.bindData(position, file)
            }
        }
    }

    /**
     * Shared base for every holder: it sets click routing, the tag background and selection state.
     * Subclasses call super.bindData first and then fill in their own views.
     */
    private open inner class BaseFileViewHolder(itemView: View) : CheckableViewHolder<File>(itemView) {

        lateinit var mMenuImageView: ImageView

        open fun getMenuView(): ImageView {
            return mMenuImageView
        }

        override fun bindData(position: Int, data: File) {
            // The test is substring containment of the full path in the tag file, not the tag file
            // in the path.
            setItemBackground(itemView, tagFile.let { !it.isNullOrEmpty() && it!!.contains(data.absolutePath) })
            // Listeners are set again on every bind so that their lambdas capture this row's
            // current position and file. The kinds passed on are 0 for the check view, 3 for the
            // menu, 1 for a row tap and 2 for a long press.
            getCheckView()?.setOnClickListener { dispatchChildClick(0, it, position, data) }
            getMenuView().setOnClickListener { dispatchChildClick(3, it, position, data) }
            itemView.setOnClickListener { dispatchChildClick(1, it, position, data) }
            itemView.setOnLongClickListener {
                dispatchChildClick(2, it, position, data)
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                true
            }
        }

        private fun dispatchChildClick(type: Int, view: View, position: Int, data: File) {
            // With no listener set, the click is dropped.
            onItemChildClickListener?.onItemChildClick(type, view, position, data)
        }

        override fun isSelectionEnabled(): Boolean {
            // The selection UI follows the adapter's check mode.
            return isCheckMode
        }

        override fun isSelected(data: File): Boolean {
            return isItemSelected(data)
        }

        fun isItemSelected(item: File): Boolean {
            // The label is required: an unqualified isSelected here would call the holder's own
            // override and recurse.
            return this@FileListAdapter.isSelected(item)
        }
    }

    /**
     * Looks up the shared listitem_send_file views once per holder. These properties are
     * initialized before any subclass init block runs, so subclasses may call the getters in their
     * init.
     */
    private open inner class DetailedFileViewHolder(itemView: View) : BaseFileViewHolder(itemView) {

        override fun getCheckView(): ImageView? {
            return checkBox
        }

        private val checkBox: ImageView? = itemView.findViewById(R.id.imageview_select)

        override fun getMenuView(): ImageView {
            return menuView
        }

        /**
         * The menu drawable is applied once, at creation, and not on each bind.
         */
        private val menuView: ImageView = itemView.findViewById<ImageView>(R.id.imageview_menu).apply {
            setImageDrawable(mMenuDrawable)
        }

        fun getIconView(): ImageView {
            return iconView
        }

        private val iconView: ImageView = itemView.findViewById(R.id.imageview_icon)

        fun getTitleView(): TextView {
            return titleView
        }

        private val titleView: TextView = itemView.findViewById(R.id.textview_title)

        fun getSizeView(): TextView {
            return sizeView
        }

        private val sizeView: TextView = itemView.findViewById(R.id.textview_size)

        fun getDescView(): TextView {
            return descView
        }

        private val descView: TextView = itemView.findViewById(R.id.textview_desc)

        fun getInstallStateView(): TextView {
            return installStateView
        }

        private val installStateView: TextView = itemView.findViewById(R.id.textview_appinstallstate)

        fun getNumView(): TextView {
            return numView
        }

        private val numView: TextView = itemView.findViewById(R.id.textview_num)

        fun getRightLayout(): FrameLayout {
            return rightLayout
        }

        private val rightLayout: FrameLayout = itemView.findViewById(R.id.layout_right)

        fun getArrowView(): ImageView {
            return arrowView
        }

        /**
         * Like the menu icon, the arrow drawable is set once here; subclasses only toggle its
         * visibility.
         */
        private val arrowView: ImageView = itemView.findViewById<ImageView>(R.id.imageview_right_arrow).apply {
            setImageDrawable(mRightArrowDrawable)
        }

        override fun bindData(position: Int, data: File) {
            super.bindData(position, data)
            // Runs after the base binding, so the menu's click listener is still set even when the
            // menu is hidden.
            if (!showMenu) {
                getMenuView().visibility = View.GONE
            }
        }
    }

    /**
     * 内存卡条目
     */
    private inner class StorageViewHolder(itemView: View) : DetailedFileViewHolder(itemView) {

        /**
         * Storage rows only navigate: they have no check box or menu, just a right arrow.
         */
        init {
            getCheckView()?.visibility = View.GONE
            getMenuView().visibility = View.GONE
            getArrowView().visibility = View.VISIBLE
        }

        override fun bindData(position: Int, data: File) {
            super.bindData(position, data)
            getIconView().visibility = View.GONE
            // The title depends on whether FileUtils.isExternalStorage reports the path as
            // external storage.
            getTitleView().setText(if (FileUtils.isExternalStorage(data)) R.string.comm_sdcard_outer else R.string.comm_sdcard_inner)
            val storageSize = StorageUtils.getSpaceInfo(data.absolutePath)
            val size: String = FileUtils.formatSize(storageSize[0])
            // The first format argument is element 0 minus element 1 and the second is element 0.
            // With [64, 20], the string receives the formatted 44 and then 64, in whatever unit
            // getSpaceInfo returns.
            val leftSize: String = FileUtils.formatSize(storageSize[0] - storageSize[1])
            getSizeView().text = String.format(ResourcesUtil.getString(R.string.comm_sdcard_size_info_used), leftSize, size)
        }
    }

    /**
     * 其他文件条目
     */
    private inner class OtherFileViewHolder(itemView: View) : DetailedFileViewHolder(itemView) {

        override fun bindData(position: Int, data: File) {
            super.bindData(position, data)
            // Image files get a Glide thumbnail; other files get a static icon chosen by
            // FileIcons.
            if (FileUtils.isImageFile(data)) {
                // Loading is skipped when the adapter has no context, because the lazy Glide
                // request dereferences it.
                context?.let { mListPhotoRequest.load(data).into(getIconView()) }
            } else {
                getIconView().setImageDrawable(FileIcons.getIconForFile(data))
            }
            getTitleView().text = data.name
            getSizeView().text = FileUtils.formatFileSize(data)
            bind(data)
        }
    }

    /**
     * 音频条目
     */
    private inner class AudioViewHolder(itemView: View) : DetailedFileViewHolder(itemView) {

        init {
            getDescView().visibility = View.VISIBLE
        }

        override fun bindData(position: Int, data: File) {
            super.bindData(position, data)
            context?.let { mListAudioRequest.load(data).into(getIconView()) }
            // A DmAudio carries its own title and description; a plain File shows its name and
            // leaves the description to AudioInfoBinder.
            if (data is DmAudio) {
                getTitleView().text = data.mTitle
                getDescView().text = data.getDescription()
            } else {
                getTitleView().text = data.name
                AudioInfoBinder.bindAudioInfo(data, null, getDescView())
            }

            // Only modes 12 and 2 set end truncation on audio titles.
            if (mode == 12 || mode == 2) {
                getTitleView().ellipsize = TextUtils.TruncateAt.END
            }
            getSizeView().text = FileUtils.formatFileSize(data)
            bind(data)
        }
    }

    /**
     * 视频条目
     */
    private inner class VideoViewHolder(itemView: View) : DetailedFileViewHolder(itemView) {

        init {
            getDescView().visibility = View.VISIBLE
        }

        override fun bindData(position: Int, data: File) {
            super.bindData(position, data)
            // The thumbnail loads only with a context, as in the other holders; TextBinder fills
            // the description from the absolute path.
            context?.let { mListVideoRequest.load(data).into(getIconView()) }
            TextBinder.bindText(data.absolutePath, getDescView())
            getTitleView().text = data.name
            getSizeView().text = FileUtils.formatFileSize(data)
            bind(data)
        }
    }

    /**
     * 大视频条目
     */
    private inner class SimpleFileViewHolder(itemView: View) : BaseFileViewHolder(itemView) {

        override fun getCheckView(): ImageView? {
            return checkBox
        }

        private val checkBox: ImageView? = itemView.findViewById(com.omniashare.airpush.R.id.e2)

        override fun getMenuView(): ImageView {
            return menuView
        }

        private val menuView: ImageView = itemView.findViewById<ImageView>(R.id.imageview_menu).apply {
            setImageDrawable(mMenuDrawable)
        }

        private val iconView: ImageView = itemView.findViewById(R.id.imageview_icon)

        private val titleView: TextView = itemView.findViewById(R.id.textview_title)

        private val sizeView: TextView = itemView.findViewById(R.id.textview_size)

        private val descView: TextView = itemView.findViewById(R.id.textview_desc)

        override fun bindData(position: Int, data: File) {
            super.bindData(position, data)
            context?.let { mListBigVideoRequest.load(data).into(iconView) }
            TextBinder.bindText(data.absolutePath, descView)
            // Unlike the detailed rows, this row's title is FileUtils.getDisplayName rather than
            // the raw file name.
            titleView.text = FileUtils.getDisplayName(data)
            sizeView.text = FileUtils.formatFileSize(data)
            bind(data)
        }
    }

    /**
     * 安装包条目
     */
    private inner class ApkViewHolder(itemView: View) : DetailedFileViewHolder(itemView) {

        init {
            getDescView().visibility = View.VISIBLE
            getInstallStateView().visibility = View.VISIBLE
        }

        override fun bindData(position: Int, data: File) {
            super.bindData(position, data)
            context?.let { mListApkRequest.load(data).into(getIconView()) }
            // A DmApk already holds its version and install data; a plain File is handed to
            // ApkInfoBinder to fill both views.
            if (data is DmApk) {
                ApkInfoBinder.setVersionText(getDescView(), data)
                ApkInfoBinder.setInstallState(getInstallStateView(), data)
            } else {
                ApkInfoBinder.bindApkInfo(data, getDescView(), getInstallStateView())
            }

            getTitleView().text = data.name
            // Only mode 6 sets end truncation on APK titles.
            if (mode == 6) {
                getTitleView().ellipsize = TextUtils.TruncateAt.END
            }
            getSizeView().text = FileUtils.formatFileSize(data)
            bind(data)
        }
    }

    /**
     * 文件夹条目
     */
    private inner class FolderViewHolder(itemView: View) : DetailedFileViewHolder(itemView) {

        init {
            getMenuView().visibility = View.GONE
            getArrowView().visibility = View.VISIBLE
        }

        override fun bindData(position: Int, data: File) {
            super.bindData(position, data)
            // The arrow is already made visible in init; this repeats that on each bind only while
            // showMenu is true.
            if (showMenu) {
                getArrowView().visibility = View.VISIBLE
            }
            getIconView().setImageDrawable(DrawableUtils.getDrawable(R.drawable.vc_file_folder))
            getTitleView().text = data.name
            // The file count runs synchronously during bind, unlike VideoFolderViewHolder, which
            // counts on the worker pool.
            getSizeView().text = String.format(ResourcesUtil.getString(R.string.comm_filenum_file), FileUtils.countFiles(data, 0))
            bind(data)
        }
    }

    /**
     * 视频文件夹条目
     */
    @TargetApi(16)
    private inner class VideoFolderViewHolder(itemView: View) : DetailedFileViewHolder(itemView) {

        /**
         * Enlarges the icon to 91 x 74 dp and constrains the title to the row's top and bottom,
         * which makes these rows taller than the default layout.
         */
        init {
            val layoutParams = getIconView().layoutParams
            layoutParams.width = DimensionUtil.dpToPx(91)
            layoutParams.height = DimensionUtil.dpToPx(74)
            getIconView().layoutParams = layoutParams

            val layoutParams1 = getTitleView().layoutParams as ConstraintLayout.LayoutParams
            layoutParams1.topToTop = 0
            layoutParams1.bottomToBottom = 0
            layoutParams1.endToStart = com.omniashare.airpush.R.id.kv
            getTitleView().layoutParams = layoutParams1
            // In RTL both calls run: setPadding sets the left edge, and then setPaddingRelative
            // moves the 4 dp to the start edge, which in RTL is the right.
            getTitleView().setPadding(DimensionUtil.dpToPx(4), 0, 0, 0)
            if (LayoutUtils.isRtl()) {
                getTitleView().setPaddingRelative(DimensionUtil.dpToPx(4), 0, 0, 0)
            }
            val layoutParams2 = getRightLayout().layoutParams
            // The right-hand block takes the icon's new height so that it matches the taller row.
            layoutParams2.height = layoutParams.height
            getRightLayout().layoutParams = layoutParams2
            getCheckView()?.visibility = View.GONE
            getSizeView().visibility = View.GONE
            getNumView().visibility = View.VISIBLE
            getMenuView().visibility = View.GONE
            getArrowView().visibility = View.VISIBLE
        }

        /**
         * The last file bound to this holder. Async results are compared against it, so a recycled
         * row never shows another folder's count or cover.
         */
        private var boundFile: File? = null

        override fun bindData(position: Int, data: File) {
            super.bindData(position, data)
            // Set before any async work starts, so a result belonging to an earlier bind sees the
            // mismatch and is dropped.
            boundFile = data

            // OtherVideoFolder rows get a fixed icon and title; only their count is computed.
            if (data is OtherVideoFolder) {
                getIconView().setImageDrawable(DrawableUtils.getDrawable(R.drawable.vc_file_video))
                getTitleView().setText(R.string.comm_other_video)
                // Counting runs on the shared thread pool; the result is applied on the main
                // thread and dropped if the activity is destroyed or the row shows another folder.
                Observable.create(VideoCountEmitter(data)).subscribeOn(Schedulers.from(TaskExecutor.getInstance().executor))
                        .observeOn(AndroidSchedulers.mainThread()).subscribe {
                            if (!ActivityUtils.isFinished(activity) && boundFile == data) {
                                getNumView().text = "$it"
                            }
                        }
            } else {
                getTitleView().text = data.name
                // The cover lookup and the count both run off the main thread in a single
                // emission, so the row updates once with both values.
                Observable.create<FolderInfo> {
                    val info = FolderInfo()
                    info.file = FileUtils.getCoverFile(data, 3, 1)
                    info.count = FileUtils.countFiles(data, 3)
                    it.onNext(info)
                    it.onComplete()
                }.subscribeOn(Schedulers.from(TaskExecutor.getInstance().executor))
                        .observeOn(AndroidSchedulers.mainThread()).subscribe {
                            // This check also requires a context, because mListBigVideoRequest's
                            // lazy initializer dereferences it.
                            if (!ActivityUtils.isFinished(activity) && context != null && boundFile == data) {
                                mListBigVideoRequest.load(it.file).into(getIconView())
                                getNumView().text = "${it.count}"
                            }
                        }
            }
        }

        /**
         * Carries the cover file and the count from the worker thread to the main-thread
         * subscriber in a single onNext.
         */
        private inner class FolderInfo {
            var file: File? = null
            var count = 0
        }
    }

    /**
     * 文档文件夹条目
     */
    private inner class DocumentFolderViewHolder(itemView: View) : DetailedFileViewHolder(itemView) {
        /**
         * Document rows have no check box, size or menu. Their title is vertically centered with
         * its margins cleared, a count replaces the size, and an arrow is shown.
         */
        init {
            getCheckView()?.visibility = View.GONE
            val layoutParams = getTitleView().layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = 0
            layoutParams.topToTop = 0
            layoutParams.bottomToBottom = 0
            layoutParams.endToStart = com.omniashare.airpush.R.id.kv
            getTitleView().layoutParams = layoutParams
            getSizeView().visibility = View.GONE
            getNumView().visibility = View.VISIBLE
            getMenuView().visibility = View.GONE
            getArrowView().visibility = View.VISIBLE
        }

        override fun bindData(position: Int, data: File) {
            super.bindData(position, data)
            // Row content comes from the position: SendDocumentFolderViewModel maps it to a doc
            // type, which then selects the icon, the title and the count query.
            val docType = SendDocumentFolderViewModel.getDocType(position)
            getIconView().setImageDrawable(FileIcons.getDocIcon(docType))
            getTitleView().text = SendDocumentFolderViewModel.getDocTitle(docType)
            Observable.create(DocumentCountEmitter(docType)).subscribeOn(Schedulers.from(TaskExecutor.getInstance().executor))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe {
                        // The count is dropped once the activity has finished.
                        if (!ActivityUtils.isFinished(activity)) {
                            getNumView().text = "$it"
                        }
                    }
        }

    }

    companion object {

        /**
         * Type codes start at 1, which leaves 0 for storageViewType. Each later code is the
         * previous one plus one, so inserting a type shifts every code after it; the codes only
         * need to be distinct within this adapter.
         */
        private const val TYPE_OTHER = 1

        private const val TYPE_AUDIO = 2

        private const val TYPE_VIDEO = 3

        private const val TYPE_SIMPLE = TYPE_VIDEO + 1

        private const val TYPE_APK = TYPE_SIMPLE + 1

        private const val TYPE_FOLDER = TYPE_APK + 1

        private const val TYPE_VIDEO_FOLDER = TYPE_FOLDER + 1

        private const val TYPE_DOCUMENT_FOLDER = TYPE_VIDEO_FOLDER + 1
    }
}
