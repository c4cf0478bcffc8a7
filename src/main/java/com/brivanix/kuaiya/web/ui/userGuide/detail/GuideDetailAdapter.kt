/*
 * Renders a feature guide as a RecyclerView list: row 0 is a header with a title and description,
 * and every later row shows a title, a description and two images side by side. The image views of
 * each detail row are resized once, when the holder is built, to a height taken from the screen
 * width. One lazily built Glide request, sized the same way and given a grey placeholder, loads
 * every image. Tapping the left or right image passes the row's item and index 0 or 1 to the
 * listener stored by setOnItemChildClickListener. That listener is read at tap time, so it can be
 * set at any point.
 */
package com.brivanix.kuaiya.web.ui.userGuide.detail

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.userGuide.detail.model.GuideHeaderItem
import com.brivanix.kuaiya.web.ui.userGuide.detail.model.GuideImageItem
import com.brivanix.kuaiya.web.ui.userGuide.detail.model.GuideItem
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.compat.LayoutDirectionUtils
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.BaseViewHolder
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.glide.GlideRequest
import com.brivanix.kuaiya.ws.component.glide.webp.WebPModel

class GuideDetailAdapter(context : Context) : SelectableAdapter<GuideItem>(context){

    private val headViewType = 0
    private val detailViewType = 1
    /**
     * Stays null until setOnItemChildClickListener is called, and taps are ignored until then.
     */
    private var listener : OnItemClickListener? = null

    public interface OnItemClickListener {
        fun onItemClick(item: GuideItem, position: Int)
    }

    fun setOnItemChildClickListener(l: OnItemClickListener) {
        listener = l
    }

    /**
     * Position 0 is always the header, so the first list item must be a GuideHeaderItem and all others
     * GuideImageItem, or the casts in onBindViewHolder throw.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0)headViewType else detailViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headViewType){
            HeadViewHolder(inflateItemView(R.layout.listitem_guide_head,parent))
        }else{
            DetailViewHolder(inflateItemView(R.layout.listitem_guide_detail,parent))
        }
    }

    /**
     * Half of the screen width after 44 dp of side space is taken off. For example, on a 1080 px
     * screen at density 3 that is (1080 - 132) / 2 = 474 px, which gives a height of 474 / 9 * 16
     * = 842 px after truncation.
     */
    private val mImageViewWidth : Int by lazy {
        (DimensionUtil.getInstance().screenWidth - DimensionUtil.dpToPx ( 22 + 22)) / 2
    }

    // Images are shown in a 9:16 aspect ratio
    private val mImageviewHeight : Int by lazy {
        (mImageViewWidth / 9f * 16).toInt()
    }

    /**
     * Built on the first image bind and then shared by all rows. The force-unwrap throws if the
     * adapter has no context at that moment.
     */
    private val mGlideRequests : GlideRequest<Drawable> by lazy {
        GlideApp.with(this@GuideDetailAdapter.context!!)
                .asDrawable()
                .override(mImageViewWidth,mImageviewHeight)
                .placeholder(ColorDrawable(ResourcesUtil.getColor(R.color.black_200)))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // A null item leaves the holder exactly as it was before.
        if (item != null) {
            if(holder is HeadViewHolder) {
                holder.bindData(position, item as GuideHeaderItem)
            }else if (holder is DetailViewHolder){
                holder.bindData(position, item as GuideImageItem)
            }
        }
    }

    private inner class HeadViewHolder : BaseViewHolder<GuideHeaderItem>{
        constructor(itemView:View) : super(itemView){
            // Rows of both types take their title and description from the same two view ids.
            titleView = itemView.findViewById<TextView>(com.omniashare.airpush.R.id.ln)
            descView = itemView.findViewById<TextView>(com.omniashare.airpush.R.id.ka)
        }

        private var titleView : TextView
        private var descView : TextView

        override fun bindData(position : Int, data: GuideHeaderItem) {
            titleView.text = data.title
            descView.text = data.desc

        }
    }


    private inner class DetailViewHolder : BaseViewHolder<GuideImageItem>{
        constructor(itemView:View) : super(itemView){

            titleView = itemView.findViewById<TextView>(com.omniashare.airpush.R.id.ln)
            descView = itemView.findViewById<TextView>(com.omniashare.airpush.R.id.ka)
            leftImageView = itemView.findViewById<ImageView>(com.omniashare.airpush.R.id.dg)
            rightImageView = itemView.findViewById<ImageView>(R.id.imageview_right)

            // Sets only the height here, so the width comes from the layout. Assigning
            // layoutParams back asks the view to lay out again.
            leftImageView.layoutParams.apply {
                height = mImageviewHeight
                leftImageView.layoutParams = this
            }

            rightImageView.layoutParams.apply {
                height = mImageviewHeight
                rightImageView.layoutParams = this
            }
        }

        private var titleView : TextView
        private var descView : TextView
        private var leftImageView : ImageView
        private var rightImageView : ImageView

        override fun bindData(position : Int, data: GuideImageItem) {
            val images = data.images
            titleView.text = data.title
            descView.text = data.desc
            // A row with two or more images loads its first two. Fewer than two entries makes get
            // throw, and with a null list no load starts.
            images?.apply {
                // When the check is true, the image value is handed to Glide as it is. Otherwise
                // it is wrapped in WebPModel first.
                if (LayoutDirectionUtils.isWebPSupported()) {
                    mGlideRequests.load(get(0)).into(leftImageView)
                    mGlideRequests.load(get(1)).into(rightImageView)
                } else {
                    mGlideRequests.load(WebPModel(get(0))).into(leftImageView)
                    mGlideRequests.load(WebPModel(get(1))).into(rightImageView)
                }
            }

            // The index passed here is the image's place in the row, not the adapter position. The
            // fragment uses it as the starting image.
            leftImageView.setOnClickListener{
                listener?.onItemClick(data,0)
            }

            rightImageView.setOnClickListener{
                listener?.onItemClick(data,1)
            }
        }
    }

}
