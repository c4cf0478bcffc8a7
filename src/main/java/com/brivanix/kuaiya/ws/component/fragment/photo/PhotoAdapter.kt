/*
 * A base grid adapter for photo items, built on SelectableAdapter. onCreateViewHolder inflates
 * each cell into a PhotoViewHolder, whose init sizes the cell and thumbnail once, and
 * onBindViewHolder hands each item to bindData. bindData wires per-position listeners, then bind
 * redraws the GIF tag, check or number badge and cover from the adapter's selection state.
 * Subclasses load images and handle select toggles, and may override hooks for removal, long
 * press, selection change, select mode, GIF tags and removability. The lazy fields read spanCount
 * and itemSpacing on first use, so both must be set before the first holder is created.
 */
package com.brivanix.kuaiya.ws.component.fragment.photo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.animation.addListener
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils
import com.brivanix.kuaiya.ws.base.file.FileUtils
import com.brivanix.kuaiya.ws.component.AppResources
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.CheckableViewHolder
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.fragment.recycler.ItemSizeCalculator
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import java.io.File

abstract class PhotoAdapter<T>(context: Context) : SelectableAdapter<T>(context) {
    /**
     * Computed once and used as both width and height of the thumbnail and cover, so every cell is
     * square.
     */
    protected val mImageSize: Int by lazy {
        ItemSizeCalculator.calculate(spanCount, itemSpacing)
    }
    private val mRootLayoutParams: ViewGroup.LayoutParams by lazy {
        // Row height is the screen height minus one spacing (in px), divided by spanCount; for
        // example, a 1920px screen, 30px spacing and 3 spans give 630px. Width -1 is MATCH_PARENT.
        val verticalSpacing =
            (DimensionUtil.getInstance().screenHeight - DimensionUtil.dpToPx(itemSpacing)).toFloat() / spanCount
        // This one LayoutParams instance is assigned to every item view.
        ViewGroup.LayoutParams(-1, verticalSpacing.toInt())
    }
    private val mRemoveDrawable: VectorDrawableCompat by lazy {
        // Created once and shared by every holder that shows the remove button.
        DrawableUtils.getVectorDrawable(AppResources.DrawableIds.vc_comm_remove, AppResources.ColorIds.white)
    }

    /**
     * Refreshes items only while in select mode and when the caller does not ask to keep the
     * selection.
     */
    protected fun resetSelectionIfNeeded(retainSelection: Boolean) {
        if (isSelectMode() && !retainSelection) {
            notifyItemsChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PhotoViewHolder(inflateItemView(AppResources.Layout.griditem_photo, parent))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions with no item are skipped, so the holder keeps whatever it showed before.
        val item = getItem(position) ?: return
        @Suppress("UNCHECKED_CAST")
        (holder as PhotoAdapter<T>.PhotoViewHolder).bindData(position, item)
    }

    protected abstract fun bindImage(item: T, imageView: ImageView)

    protected abstract fun onItemSelectToggled(position: Int, item: T, checked: Boolean)

    protected open fun onRemoveClick(position: Int) {}

    protected open fun onItemLongClick(position: Int, item: T) {}

    protected open fun onItemSelectionChanged(position: Int, isSelectionEmpty: Boolean) {}

    /**
     * The defaults turn off select mode, GIF tags and removal until a subclass overrides them.
     */
    protected open fun isSelectMode(): Boolean = false

    protected open fun isGifTagEnabled(): Boolean = false

    protected open fun canRemove(): Boolean = false

    private inner class PhotoViewHolder(itemView: View) : CheckableViewHolder<T>(itemView) {
        /**
         * Returned as the check view for CheckableViewHolder.
         */
        private var selectImage: ImageView? = itemView.findViewById(AppResources.Id.imageview_select)
        private val thumbnailView: ImageView = itemView.findViewById(AppResources.Id.imageview)
        private val removeView: ImageView = itemView.findViewById(AppResources.Id.imageview_remove)
        private val coverView: View = itemView.findViewById(AppResources.Id.view_cover)
        private val numberText: TextView = itemView.findViewById(AppResources.Id.textview_num)
        private val selectLayout: FrameLayout = itemView.findViewById(AppResources.Id.layout_select)
        private val gifTagText: TextView = itemView.findViewById(AppResources.Id.textview_giftag)

        init {
            itemView.layoutParams = mRootLayoutParams
            // Half the spacing goes on each side and the full spacing below, with no top padding.
            itemView.setPadding(
                DimensionUtil.dpToPx(itemSpacing / 2),
                0,
                DimensionUtil.dpToPx(itemSpacing / 2),
                DimensionUtil.dpToPx(itemSpacing)
            )
            // Under RTL the same values are set again as start and end padding.
            if (LayoutUtils.isRtl()) {
                itemView.setPaddingRelative(
                    DimensionUtil.dpToPx(itemSpacing / 2),
                    0,
                    DimensionUtil.dpToPx(itemSpacing / 2),
                    DimensionUtil.dpToPx(itemSpacing)
                )
            }

            // canRemove() is read when the holder is built; the remove button is only ever made
            // visible here.
            if (canRemove()) {
                removeView.setImageDrawable(mRemoveDrawable)
                removeView.visibility = View.VISIBLE
            }
            thumbnailView.layoutParams = thumbnailView.layoutParams.apply { width = mImageSize; height = mImageSize }
            coverView.layoutParams = coverView.layoutParams.apply { width = mImageSize; height = mImageSize }
        }

        override fun getCheckView(): ImageView? = selectImage

        override fun bindData(position: Int, item: T) {
            // Each listener captures the position from this bind, so the holder must be rebound
            // after items move.
            if (canRemove()) {
                removeView.setOnClickListener { onRemoveClick(position) }
            }
            // The toggle passes the opposite of the item's current selection.
            selectLayout.setOnClickListener { onItemSelectToggled(position, item, !isSelected(item)) }
            // Press animation; the selection change is reported once it ends
            itemView.setOnClickListener {
                // The press shrinks the view to 85% over 100 ms.
                val scaleXAnimator = ObjectAnimator.ofFloat(it, "scaleX", 1.0f, 0.85f)
                val scaleYAnimator = ObjectAnimator.ofFloat(it, "scaleY", 1.0f, 0.85f)
                val scaleAnimatorSet = AnimatorSet()
                scaleAnimatorSet.duration = 100
                scaleAnimatorSet.play(scaleXAnimator).with(scaleYAnimator)
                scaleAnimatorSet.start()
                // The selection change is reported only when the press animation ends, with the
                // value isCheckMode() has at that moment.
                scaleAnimatorSet.addListener(onEnd = { onItemSelectionChanged(position, isCheckMode) })
                // The scale is reset 400 ms after the click.
                Handler().postDelayed(
                    {
                        it.scaleX = 1.0f
                        it.scaleY = 1.0f
                    },
                    400
                )
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            itemView.setOnLongClickListener {
                onItemLongClick(position, item)
                return@setOnLongClickListener true
            }

            bindImage(item, thumbnailView)
            bind(item)
        }

        override fun bind(item: T) {
            // The tag shows only when enabled and the item is a File that FileUtils treats as an
            // image file.
            gifTagText.visibility = if (isGifTagEnabled() && isImageFile(item)) View.VISIBLE else View.GONE

            // Select mode shows a numbered badge; otherwise the base class draws the check.
            if (isSelectMode()) {
                updateSelection(item)
            } else {
                super.bind(item)
            }

            // The cover appears only over selected items, and only while isCheckMode() is true.
            coverView.visibility = if (isCheckMode && isSelected(item)) View.VISIBLE else View.GONE
        }

        private fun isImageFile(item: T): Boolean = item is File && FileUtils.isImageFile(item)

        /**
         * Both checks defer to the adapter, so all holders share one selection state.
         */
        override fun isSelectionEnabled(): Boolean = this@PhotoAdapter.isCheckMode

        override fun isSelected(item: T): Boolean = this@PhotoAdapter.isSelected(item)

        // Selected items show their position in the selection instead of the check mark
        private fun updateSelection(item: T) {
            if (isCheckMode) {
                if (isSelected(item)) {
                    // The badge is the 1-based index in selectedItems; an item at index 2 shows
                    // "3".
                    numberText.text = (this@PhotoAdapter.selectedItems.indexOf(item) + 1).toString()
                    numberText.visibility = View.VISIBLE
                    hideCheck()
                } else {
                    numberText.visibility = View.GONE
                    showUnchecked()
                }
            } else {
                // Outside check mode, neither the number nor the check is shown.
                numberText.visibility = View.GONE
                hideCheck()
            }
        }
    }
}
