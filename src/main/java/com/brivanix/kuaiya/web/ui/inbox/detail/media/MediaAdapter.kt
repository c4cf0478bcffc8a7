/*
 * Shows a list of files in a RecyclerView, picking a row layout and holder for each item from the
 * list-mode code given at construction or, in mixed lists, from the kind of each file.
 * getItemViewType turns the mode or the file into one of the private type codes, and
 * onCreateViewHolder turns that code into a holder. onBindViewHolder hands the file to that
 * holder's bindFile. Every holder shares BaseMediaHolder's binding: the tag highlight, click
 * callbacks and selection and swipe that follow isCheckMode. Thumbnails come from Glide requests
 * built once on first use and then reused.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.media

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.app.DmApk
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.anim.SwipeRevealViewHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.file.binding.ApkInfoBinder
import com.brivanix.kuaiya.ws.component.file.binding.AudioInfoBinder
import com.brivanix.kuaiya.ws.component.file.binding.TextBinder
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.glide.GlideRequest
import com.brivanix.kuaiya.ws.component.thumb.FileIcons
import java.io.File

/**
 * viewType here is the list's mode code, not a RecyclerView view type; getItemViewType reads it to
 * choose a row type for every position.
 */
class MediaAdapter(context: Context, private val viewType: Int) :
        SelectableAdapter<File>(context) {

    /**
     * Absolute path of the row to highlight; null or empty means no row is highlighted.
     */
    private var tagFile: String? = null
    /**
     * Private view-type codes returned by getItemViewType and matched in onCreateViewHolder;
     * typeImage is returned for audio files and builds an AudioItemHolder, and typeOther (0) falls
     * through to PhotoItemHolder.
     */
    private val typeImage: Int = 1
    private val typeVideo: Int = 2
    private val typeBigVideo: Int = 3
    private val typeApk: Int = 4
    private var typeOther: Int = 0
    private val typeFolder = 5

    /**
     * Only stores the path and triggers no refresh, so rows already on screen keep their
     * background until they are bound again.
     */
    fun setTagFile(tagFile: String?) {
        this.tagFile = tagFile
    }

    private fun setItemBackground(view: View, tagged: Boolean) {
        // Both branches set a background because holders are recycled; a row that was once tagged
        // must be reset when it shows another file.
        view.setBackgroundResource(if (tagged) R.drawable.recyclerview_item_tag_bg else R.drawable.comm_bg__white_black200)
    }

    /**
     * Fixed modes give one type for every row, e.g. mode 3 gives typeBigVideo everywhere; any
     * other mode tests each file in order: audio, then video, APK and directory. A null item or a
     * file matching none gives typeOther.
     */
    override fun getItemViewType(position: Int): Int {
        when (viewType) {
            2 -> return typeImage
            3 -> return typeBigVideo
            4, 7 -> return typeOther
            6 -> return typeApk
            else -> {
                // Mixed content: pick the layout from the file type
                val file = getItem(position)
                if (file != null) {
                    if (FileUtils.isAudioFile(file)) {
                        return typeImage
                    } else if (FileUtils.isVideoFile(file)) {
                        return typeVideo
                    } else if (FileUtils.isApkFile(file))
                        return typeApk
                    else if (file.isDirectory)
                        return typeFolder
                }
                return typeOther
            }
        }
    }

    /**
     * Only typeBigVideo uses the big-video layout; all other codes share listitem_inbox_media, and
     * unmatched codes, typeOther included, get a PhotoItemHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            typeImage -> {
                return AudioItemHolder(inflateMediaItem(parent))
            }
            typeVideo -> {
                return VideoItemHolder(inflateMediaItem(parent))
            }
            typeBigVideo -> {
                return BigVideoItemHolder(inflateBigVideoItem(parent))
            }
            typeApk -> {
                return ApkItemHolder(inflateMediaItem(parent))
            }
            typeFolder -> {
                return FolderItemHolder(inflateMediaItem(parent))
            }
        }
        return PhotoItemHolder(inflateMediaItem(parent))
    }

    private fun inflateMediaItem(group: ViewGroup): View {
        return inflateItemView(R.layout.listitem_inbox_media, group)
    }

    private fun inflateBigVideoItem(group: ViewGroup): View {
        return inflateItemView(R.layout.listitem_inbox_bigvideo, group)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position with no item leaves the holder untouched, still showing what it last showed.
        val file = getItem(position) ?: return
        if (holder is AudioItemHolder) {
            holder.bindFile(position, file)
        } else if (holder is VideoItemHolder) {
            holder.bindFile(position, file)
        } else if (holder is BigVideoItemHolder) {
            holder.bindFile(position, file)
        } else if (holder is ApkItemHolder) {
            holder.bindFile(position, file)
        } else if (holder is FolderItemHolder) {
            holder.bindFile(position, file)
        } else if (holder is PhotoItemHolder) {
            holder.bindFile(position, file)
        }
    }

    /**
     * Each request is built on first access and reused for every later row; the getter uses
     * context!!, so callers check context for null before touching it.
     */
    private val audioRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(context!!).asDrawable().listAudio()
    }

    private val apkRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(context!!).asDrawable().listApk()
    }

    private val photoRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(context!!).asDrawable().listPhoto()
    }

    private val videoRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(context!!).asDrawable().listVideo()
    }

    private val bigVideoRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(context!!).asDrawable().listBigVideo()
    }

    /**
     * Links the swipe holder to this adapter: bindData forwards to bindFile, selection state comes
     * from the adapter's isSelected, and both selection and swipe are on only while isCheckMode is
     * true.
     */
    private open inner class BaseMediaHolder(itemView: View) : SwipeRevealViewHolder<File>(itemView) {

        override fun bindData(position: Int, obj: File) {
            bindFile(position, obj)
        }

        override fun isSelected(obj: File): Boolean {
            return accepts(obj)
        }

        /**
         * Checking and multi-select both follow isCheckMode, so they switch on and off together.
         */
        override fun isSelectionEnabled(): Boolean {
            return isCheckMode
        }

        override fun getOffsetDistance(): Float {
            // Swipe reveal distance, 50 dp turned into pixels for the current screen density.
            return DimensionUtil.dpToPx(50).toFloat()
        }

        override fun isSwipeEnabled(): Boolean {
            return isCheckMode
        }

        protected lateinit var menuImageView: ImageView

        protected open fun showChecked(): ImageView {
            return menuImageView
        }

        /**
         * Row tap reports code 0, long press code 1 and a tap on the showChecked image code 2. The
         * listener is read when the click happens, so one set after binding still gets it;
         * position is fixed at bind time.
         */
        open fun bindFile(position: Int, data: File) {
            bind(data)
            // Tag the item whose path equals the current tag file
            setItemBackground(itemView, !tagFile.isNullOrEmpty() && tagFile.equals(data.absolutePath))
            itemView.setOnClickListener {
                val click = onItemChildClickListener
                click?.onItemChildClick(0, it, position, data)
            }
            itemView.setOnLongClickListener {
                val longClick = onItemChildClickListener
                longClick?.onItemChildClick(1, it, position, data)
                // Returning true marks the long press as handled.
                true
            }

            showChecked().setOnClickListener {
                val click = onItemChildClickListener
                click?.onItemChildClick(2, it, position, data)
            }
        }

        /**
         * Hook for subclasses; by default it asks the adapter whether the file is selected.
         */
        open fun accepts(item: File): Boolean {
            return this@MediaAdapter.isSelected(item)
        }
    }

    /**
     * Finds the shared row views once per holder and exposes them through getters for the
     * subclasses. The left, check and select views are what the swipe base class moves and marks.
     */
    private open inner class ListItemHolder(view: View) : BaseMediaHolder(view) {
        /**
         * These are null when the id is absent from the layout.
         */
        private var leftLayout: View? = view.findViewById<View>(R.id.layout_left) as ConstraintLayout?
        private var checkLayout: View? = view.findViewById<View>(R.id.layout_check) as FrameLayout?
        private var selectImage: ImageView? = view.findViewById(R.id.imageview_select)
        private var menuImage: ImageView = view.findViewById<ImageView>(R.id.imageview_menu)
                .apply { setImageDrawable(mMenuDrawable) }
        private val iconImage: ImageView = view.findViewById(R.id.imageview_icon)
        private val titleText: TextView = view.findViewById(R.id.textview_title)
        private val sizeText: TextView = view.findViewById(R.id.textview_size)
        private val descText: TextView = view.findViewById(R.id.textview_desc)
        private val tipText: TextView = view.findViewById(R.id.textview_tip)
        private val arrowImage: ImageView = view.findViewById(R.id.imageview_right_arrow)

        override fun getContentView(): View? {
            return leftLayout
        }

        override fun getActionView(): View? {
            return checkLayout
        }

        override fun getCheckView(): ImageView? {
            return selectImage
        }

        /**
         * Makes bindFile's code-2 click land on the menu icon of this layout.
         */
        override fun showChecked(): ImageView {
            return menuImage
        }

        val icon: ImageView
            get() = iconImage
        val title: TextView
            get() = titleText
        val size: TextView
            get() = sizeText
        val desc: TextView
            get() = descText
        val tip: TextView
            get() = tipText
        val arrow: ImageView
            get() = arrowImage

    }

    private inner class AudioItemHolder(itemView: View) : ListItemHolder(itemView) {
        /**
         * The description line is used by every audio row, so it is shown once at creation and not
         * on each bind.
         */
        init {
            desc.visibility = View.VISIBLE
        }

        override fun bindFile(position: Int, data: File) {
            super.bindFile(position, data)

            title.text = data.name
            size.text = FileUtils.formatFileSize(data)
            // Guards the lazy request, whose getter would throw on a null context.
            if (context != null) {
                audioRequest.load(data).into(icon)
            }
            // Audio details for the description line come from AudioInfoBinder.
            AudioInfoBinder.bindAudioInfo(data, null, desc)
        }
    }

    private inner class VideoItemHolder(itemView: View) : ListItemHolder(itemView) {
        init {
            desc.visibility = View.VISIBLE
        }

        override fun bindFile(position: Int, data: File) {
            super.bindFile(position, data)
            if (context != null) {
                videoRequest.load(data).into(icon)
            }

            // TextBinder fills the description from the file's path.
            TextBinder.bindText(data.absolutePath, desc)
            title.text = data.name
            size.text = FileUtils.formatFileSize(data)
        }
    }

    /**
     * Uses the big-video layout, whose ids come from another resource class, so it looks up its
     * own views and does not extend ListItemHolder. The title uses FileUtils.getDisplayName, not
     * the raw name.
     */
    private inner class BigVideoItemHolder(itemView: View) : BaseMediaHolder(itemView) {
        private var leftLayout: View? = itemView.findViewById(com.omniashare.airpush.R.id.layout_left)
        private var checkLayout: View? = itemView.findViewById(com.omniashare.airpush.R.id.layout_check)
        private var selectImage: ImageView? = itemView.findViewById(com.omniashare.airpush.R.id.imageview_select)
        private var menuImage: ImageView = itemView.findViewById(com.omniashare.airpush.R.id.imageview_menu)

        /**
         * This init must follow the menuImage initializer: Kotlin runs initializers in order, and
         * showChecked returns menuImage, which would not yet be set if this block came earlier.
         */
        init {
            showChecked().setImageDrawable(mMenuDrawable)
        }

        private val iconImage: ImageView = itemView.findViewById(com.omniashare.airpush.R.id.imageview_icon)
        private val titleText: TextView = itemView.findViewById(com.omniashare.airpush.R.id.textview_title)
        private val sizeText: TextView = itemView.findViewById(com.omniashare.airpush.R.id.textview_size)
        private val descText: TextView = itemView.findViewById(com.omniashare.airpush.R.id.textview_desc)

        override fun getContentView(): View? {
            return leftLayout
        }

        override fun getActionView(): View? {
            return checkLayout
        }

        override fun getCheckView(): ImageView? {
            return selectImage
        }

        override fun showChecked(): ImageView {
            return menuImage
        }

        override fun bindFile(position: Int, data: File) {
            super.bindFile(position, data)
            if (context != null) {
                bigVideoRequest.load(data).into(iconImage)
            }
            TextBinder.bindText(data.absolutePath, descText)
            titleText.text = FileUtils.getDisplayName(data)
            sizeText.text = FileUtils.formatFileSize(data)
        }
    }

    /**
     * Fallback row for any file without a dedicated holder: image files get a Glide thumbnail,
     * others the icon FileIcons gives for the file.
     */
    private inner class PhotoItemHolder(view: View) : ListItemHolder(view) {
        override fun bindFile(position: Int, data: File) {
            super.bindFile(position, data)
            if (FileUtils.isImageFile(data)) {
                if (context != null) {
                    photoRequest.load(data).into(icon)
                }
            } else {
                icon.setImageDrawable(FileIcons.getIconForFile(data))
            }
            title.text = data.name
            size.text = FileUtils.formatFileSize(data)
        }
    }

    private inner class FolderItemHolder(view: View) : ListItemHolder(view) {
        init {
            // Hiding the menu image removes the code-2 click target, and the arrow is shown in its
            // place.
            showChecked().visibility = View.GONE
            arrow.visibility = View.VISIBLE
            arrow.setImageDrawable(mRightArrowDrawable)
        }

        override fun bindFile(position: Int, data: File) {
            super.bindFile(position, data)

            icon.setImageDrawable(FileIcons.getIconForType(7))
            title.text = data.name
            // The size column shows a file count instead of a byte size, counted again on every
            // bind.
            size.text = String.format(ResourcesUtil.getString(R.string.comm_filenum_file), FileUtils.countFiles(data, 0))
        }
    }

    private inner class ApkItemHolder(view: View) : ListItemHolder(view) {
        /**
         * APK rows use both the description and tip lines, so both are shown once at creation.
         */
        init {
            desc.visibility = View.VISIBLE
            tip.visibility = View.VISIBLE
        }

        override fun bindFile(position: Int, data: File) {
            super.bindFile(position, data)

            title.text = data.name
            size.text = FileUtils.formatFileSize(data)
            if (context != null) {
                apkRequest.load(data).into(icon)
            }
            // A DmApk already carries its package details and fills the version and install state
            // directly; a plain File lets ApkInfoBinder fill both lines itself.
            if (data is DmApk) {
                ApkInfoBinder.setVersionText(desc, data)

                ApkInfoBinder.setInstallState(tip, data)
            } else {
                ApkInfoBinder.bindApkInfo(data, desc, tip)
            }
        }
    }
}
