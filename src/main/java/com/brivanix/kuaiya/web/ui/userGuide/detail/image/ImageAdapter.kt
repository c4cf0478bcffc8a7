/*
 * Feeds a pager of zoomable images, one page per drawable resource id in the adapter's data. Each
 * page is inflated from a layout and shows a progress wheel while a Glide load runs through one
 * request shared by all pages and sized to the screen. When the drawable arrives, the private
 * target puts it in the photo view and hides the wheel. Pages are added to the container when
 * created and removed when destroyed. The view returned from instantiateItem is the same object
 * later passed to destroyItem, so the cast there holds.
 */
package com.brivanix.kuaiya.web.ui.userGuide.detail.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.compat.LayoutDirectionUtils
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.component.adapter.pager.BasePagerAdapter
import com.brivanix.kuaiya.ws.component.glide.GlideApp
import com.brivanix.kuaiya.ws.component.glide.GlideRequest
import com.brivanix.kuaiya.ws.component.glide.webp.WebPModel
import com.brivanix.kuaiya.ws.component.progresswheel.ProgressWheel
import com.brivanix.kuaiya.ws.component.view.photoview.PhotoView

class ImageAdapter(context: Context) : BasePagerAdapter<Int>(context) {

    /**
     * Keeps the page root so the progress wheel can be found and hidden once the drawable is set;
     * only a successful load hides it.
     */
    private class ImageTarget(private val photoView: PhotoView, private val itemView: View) : SimpleTarget<Drawable>() {

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            photoView.setImageDrawable(resource)
            itemView.findViewById<ProgressWheel>(R.id.progressWheel).setVisibility(View.GONE)
        }
    }

    /**
     * Built on the first page creation and then reused by every page. Width is the screen width
     * and height is the screen height minus the status bar. For example, 1080 by 2340 with an 80
     * pixel status bar gives an override of 1080 by 2260.
     */
    private val glideRequests: GlideRequest<Drawable> by lazy {
        val width = DimensionUtil.getInstance().screenWidth
        val height = DimensionUtil.getInstance().screenHeight - DimensionUtil.getInstance().statusBarHeight
        GlideApp.with(context).asDrawable()
            .override(width, height)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val itemView = View.inflate(context, R.layout.pageritem_image, null)

        val photoView = itemView.findViewById<PhotoView>(R.id.photoview)
        photoView.enable()
        photoView.setOnClickListener(clickListener)

        val progressWheel = itemView.findViewById<ProgressWheel>(R.id.progressWheel)
        progressWheel.setVisibility(View.VISIBLE)

        val target = ImageTarget(photoView, itemView)
        // When this check passes, the raw resource id is loaded; otherwise the id is wrapped in
        // WebPModel before loading.
        if (LayoutDirectionUtils.isWebPSupported()) {
            glideRequests.load(getItem(position)).into(target)
        } else {
            glideRequests.load(WebPModel(getItem(position))).into(target)
        }

        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
