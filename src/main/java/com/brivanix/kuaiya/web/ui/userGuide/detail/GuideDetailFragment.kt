/*
 * Shows the step-by-step guide for a single feature, picked by functionType, in a recycler list
 * whose rows come from GuideDetailAdapter. Callers set functionType before the title and the data
 * are set up, because both read it; if it is never set, the default is LINK. initData builds the
 * guide list on a background pool and hands it to updateList on the UI thread. Tapping an image
 * opens a child ImageFragment that starts at the tapped image, and while it is shown the back key
 * is sent to it.
 */
package com.brivanix.kuaiya.web.ui.userGuide.detail

import android.app.Activity
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.userGuide.detail.image.ImageFragment
import com.brivanix.kuaiya.web.ui.userGuide.detail.model.GuideImageItem
import com.brivanix.kuaiya.web.ui.userGuide.detail.model.GuideItem
import com.brivanix.kuaiya.web.ui.userGuide.detail.model.LinkGuideFactory
import com.brivanix.kuaiya.web.ui.userGuide.detail.model.Type
import com.brivanix.kuaiya.ws.base.compat.LayoutDirectionUtils
import com.brivanix.kuaiya.ws.base.fragment.FragmentUtils
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter
import com.brivanix.kuaiya.ws.component.fragment.BackPressHandler
import com.brivanix.kuaiya.ws.component.fragment.recycler.BaseRecyclerFragment
import com.githang.statusbar.StatusBarCompat
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

class GuideDetailFragment : BaseRecyclerFragment<GuideItem>(){

    /**
     * Defaults to LINK when setFunctionType is never called.
     */
    private var functionType = Type.LINK
    private var imageFragment :ImageFragment? = null
    private val imageFragmentTag = "image_fragment_tag"

    fun setFunctionType(type: Type){
        functionType = type
    }

    override fun initTitleView() {
        super.initTitleView()
        // The force-unwrap assumes the base class created titleView before this override runs.
        titleView!!.run {
            setLeftButtonText(R.string.userguide_title)
            setTitle(getTitleResId())
        }
    }

    private fun getTitleResId(): Int {
        return  when(functionType){
             Type.TRANSFER-> R.string.userguide_function_transfer
             Type.LINK -> R.string.userguide_function_link
             Type.MESSAGE ->R.string.comm_send_message
             Type.CAMERA ->R.string.comm_remote_camera
             Type.SCREEN_SHARE-> R.string.comm_screenshare
        }
    }

    /**
     * The fragment is first looked up by tag, so an instance the child manager still holds, for
     * example after recreation, is reused rather than duplicated. It is created only when no
     * instance exists, and then cached in imageFragment.
     */
    private fun getImageFragment():ImageFragment{
        if (imageFragment == null){
            val fragment = childFragmentManager.findFragmentByTag(imageFragmentTag)
            imageFragment = if (fragment != null) fragment as ImageFragment else ImageFragment()
        }
        return imageFragment!!
    }

    override fun createAdapter(): SelectableAdapter<GuideItem> {
        return GuideDetailAdapter(context!!).apply {
            setOnItemChildClickListener(object : GuideDetailAdapter.OnItemClickListener{
                override fun onItemClick(item: GuideItem, position: Int) {
                    // The adapter reports taps only from detail rows, so the cast to
                    // GuideImageItem holds. The images are set before the fragment is added.
                    getImageFragment().setImages(((item as GuideImageItem).images!!),position)
                    addChildFragment(com.omniashare.airpush.R.id.gg,getImageFragment(),0,imageFragmentTag)
                    // The status bar turns black while the image viewer is open, but only where a
                    // status bar color can be changed.
                    if (LayoutDirectionUtils.isStatusBarColorSupported()){
                        StatusBarCompat.setStatusBarColor(activity as Activity, ResourcesUtil.getColor(R.color.black), false)
                    }
                }
            })
        }
    }

    override fun onBackKeyPressed(): Boolean {
        // Returns true so that the back press closes the image viewer and does not leave this
        // screen.
        if (FragmentUtils.isShown(imageFragment)) {
            (imageFragment as BackPressHandler).handleBackPressed()
            return true
        }
        return super.onBackKeyPressed()
    }

    override fun initData() {
        super.initData()
        // Build the guide list off the main thread, then show it on the UI thread
        launch(UI) {
            val list = withContext(CommonPool) {
                // The when lists every Type value, so each feature has its own guide list.
                when (functionType){
                    Type.LINK ->  LinkGuideFactory.getLinkGuides()
                    Type.TRANSFER ->  LinkGuideFactory.getTransferGuides()
                    Type.MESSAGE ->  LinkGuideFactory.getMessageGuides()
                    Type.CAMERA ->  LinkGuideFactory.getCameraGuides()
                    Type.SCREEN_SHARE ->  LinkGuideFactory.getScreenShareGuides()
                }
            }

            updateList(list)
        }
    }
}
