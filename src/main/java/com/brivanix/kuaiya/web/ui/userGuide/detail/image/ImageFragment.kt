/*
 * Shows one guide item's images full screen in a swipeable pager, under a black title bar. A
 * caller passes the image ids and the start page through setImages, which can run before or after
 * the view exists. setupViewPager applies them when the view is created, and a later call applies
 * them directly. Tapping an image toggles the title bar. Both the title's back arrow and the back
 * press pop this fragment.
 */
package com.brivanix.kuaiya.web.ui.userGuide.detail.image

import android.view.View
import android.widget.FrameLayout
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.anim.AnimationUtils
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.activity.ui.BaseUiActivity
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.fragment.BackPressHandler
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView
import com.duolingo.open.rtlviewpager.RtlViewPager
import com.githang.statusbar.StatusBarCompat

class ImageFragment : BaseFragment(), BackPressHandler {

    /**
     * lateinit, so setImages must run before setupViewPager reaches refreshImages, or the first
     * read throws.
     */
    private lateinit var imageList: ArrayList<Int>
    private var currentPosition: Int = 0

    /**
     * Each tap flips editMode: becoming true hides the title bar, and becoming false shows it
     * again.
     */
    private val imageAdapter by lazy {
        ImageAdapter(context!!).apply {
            setClickListener(View.OnClickListener {
                if (editMode){
                    editMode = false
                    view!!.findViewById<TitleView>(R.id.titleview).show()
                }else{
                    editMode = true
                    view!!.findViewById<TitleView>(R.id.titleview).hide()
                }

            })
        }
    }

    private var editMode = false

    override fun initViews() {

        initTitleView()
        setupViewPager()
        // Consumes every touch on the root so it does not fall through to views beneath this
        // fragment.
        view!!.findViewById<FrameLayout>(R.id.layout_root).setOnTouchListener { _, _ -> true }
    }

    override fun initTitleView() {

        view!!.findViewById<TitleView>(R.id.titleview).setBackgroundResource(R.drawable.titleview_bg_black)
        view!!.findViewById<TitleView>(R.id.titleview).setLeftArrow(DrawableUtils.getTintedDrawable(R.drawable.vc_titleview_back, R.color.white))
        view!!.findViewById<TitleView>(R.id.titleview).setOnTitleViewListener(object : TitleListenerAdapter() {

            override fun onBackClick() {
                handleBackPressed()
            }
        })
        AnimationUtils.show(view!!.findViewById<TitleView>(R.id.titleview))
    }

    override fun setupViewPager() {
        // Leaves a 24dp gap between neighbouring pages while swiping.
        view!!.findViewById<RtlViewPager>(R.id.viewpager).setPageMargin(DimensionUtil.dpToPx(24))
        //设置Adapter
        view!!.findViewById<RtlViewPager>(R.id.viewpager).setAdapter(imageAdapter)
        refreshImages()
    }

    private fun refreshImages() {

        imageAdapter.setData(imageList)
        view!!.findViewById<RtlViewPager>(R.id.viewpager).setCurrentItem(currentPosition)
    }

    fun setImages(images: ArrayList<Int>, position: Int) {

        this.imageList = images
        this.currentPosition = position

        // Refreshes only when the pager is already inflated; otherwise setupViewPager picks up the
        // stored list and position later.
        if (view?.findViewById<RtlViewPager>(R.id.viewpager) != null){
            refreshImages()
        }

    }

    override fun handleBackPressed(): Boolean {

        // In a right-to-left layout, the status bar is reset to the activity's configured colour
        // after popping; the method always returns true.
        popStack(this, 4)
        if (LayoutUtils.isRtl()) {
            StatusBarCompat.setStatusBarColor(activity, ResourcesUtil.getColor(BaseUiActivity.statusBarColorResId), true)
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_image
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
