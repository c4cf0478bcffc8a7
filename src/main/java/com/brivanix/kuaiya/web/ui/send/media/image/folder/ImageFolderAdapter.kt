/*
 * Shows image folders in a selectable RecyclerView list, each row with the folder name, a cover
 * image and a file count. onBindViewHolder passes each non-null folder to
 * ImageFolderViewHolder.bindFolder, which wires the click listeners to onItemChildClickListener,
 * clears the count and replaces the row's cover task with a new one on the TaskExecutor pool. That
 * task's result is delivered on the main thread, where the cover is loaded through the shared
 * Glide request and the count is shown. A row's checked state comes from the adapter's isSelected.
 */
package com.brivanix.kuaiya.web.ui.send.media.image.folder

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.activity.ActivityUtils
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.CheckableViewHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.glide.GlideRequest
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class ImageFolderAdapter(context: Context) : SelectableAdapter<File>(context) {
    /**
     * Built on first use and reused for every row; context must not be null by then, because it is
     * dereferenced with !!.
     */
    private val listPhotoRequest: GlideRequest<Drawable> by lazy {
        GlideApp.with(this@ImageFolderAdapter.context!!)
            .asDrawable()
            .centerCrop()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageFolderViewHolder(
            inflateItemView(R.layout.listitem_send_imagefolder, parent)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItem(position)
        if (data != null && holder is ImageFolderViewHolder) {
            holder.bindFolder(position, data)
        }
    }

    /**
     * Keeps one cover task per row, so a recycled row can cancel the work started for the folder
     * it showed before.
     */
    inner private class ImageFolderViewHolder(itemView: View) : CheckableViewHolder<File>(itemView) {
        private var selectView: ImageView? = itemView.findViewById(R.id.imageview_select) as ImageView?
        private val iconView: ImageView
        private val titleView: TextView
        private val countView: TextView
        private var coverTask: Disposable? = null

        init {
            iconView = itemView.findViewById(R.id.imageview_icon) as ImageView
            titleView = itemView.findViewById(R.id.textview_title) as TextView
            countView = itemView.findViewById(R.id.textview_num) as TextView
            val arrowView = itemView.findViewById(R.id.imageview_right_arrow) as ImageView
            arrowView.setImageDrawable(mRightArrowDrawable)
            // Read once when the holder is created: without check mode the title gets a 12 dp left
            // margin, and also a start margin in right-to-left layouts. A holder keeps this layout
            // if check mode changes later.
            if (!isSelectionEnabled()) {
                val lp = titleView.layoutParams as LinearLayout.LayoutParams
                lp.leftMargin = DimensionUtil.dpToPx(12)
                if (LayoutUtils.isRtl()) {
                    lp.marginStart = DimensionUtil.dpToPx(12)
                }
                titleView.layoutParams = lp
            }
        }

        override fun getCheckView(): ImageView? = selectView

        override fun isSelectionEnabled(): Boolean = isCheckMode

        /**
         * Asks the adapter whether the folder is selected; the holder's isSelected override goes
         * through here.
         */
        fun isFolderVisible(folder: File): Boolean {
            return this@ImageFolderAdapter.isSelected(folder)
        }

        override fun bindData(position: Int, data: File) {
            bindFolder(position, data)
        }

        override fun isSelected(folder: File): Boolean {
            return isFolderVisible(folder)
        }

        fun bindFolder(position: Int, folder: File) {
            // action codes: 1 item click, 2 long click, 0 check view click
            itemView.setOnClickListener { v ->
                if (onItemChildClickListener != null) {
                    onItemChildClickListener!!.onItemChildClick(
                        1, v, position, folder
                    )
                }
            }
            itemView.setOnLongClickListener(View.OnLongClickListener { v ->
                if (onItemChildClickListener != null) {
                    onItemChildClickListener!!.onItemChildClick(2, v, position, folder)
                }
                true
            })
            val cv = getCheckView()
            cv?.setOnClickListener { v ->
                if (onItemChildClickListener != null) {
                    onItemChildClickListener!!.onItemChildClick(0, v, position, folder)
                }
            }
            titleView.text = folder.name
            // Cleared so a recycled row does not keep the previous folder's count while the new
            // task runs.
            countView.text = ""
            // Cancels the task for this row's previous folder, so its late result cannot set this
            // row's icon and count.
            coverTask?.dispose()
            coverTask = Observable.create(object : ObservableOnSubscribe<FolderCover> {
                override fun subscribe(emitter: ObservableEmitter<FolderCover>) {
                    val cover = FolderCover()
                    // Runs on a pool thread, so both file lookups stay off the main thread.
                    cover.cover = FileUtils.getCoverFile(folder, 1, 1)
                    cover.count = FileUtils.countFiles(folder, 1)
                    emitter.onNext(cover)
                    emitter.onComplete()
                }
            }).subscribeOn(Schedulers.from(TaskExecutor.getInstance().threadPool))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<FolderCover> {
                    override fun accept(t: FolderCover) {
                        // Skips all UI work once the host activity has finished; when context is
                        // null only the Glide load is skipped and the count is still set.
                        if (ActivityUtils.isFinished(activity)) {
                            return
                        }
                        if (context != null) {
                            listPhotoRequest
                                .load(t.cover)
                                .into(iconView)
                        }
                        countView.text = t.count.toString()
                    }
                })

            bind(folder)
        }

        /**
         * Carries the results from the pool thread to the main thread; cover stays null and count
         * stays 0 until they are set.
         */
        private inner class FolderCover {
            var cover: File? = null
            var count: Int = 0
        }
    }
}
