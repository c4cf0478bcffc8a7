package com.brivanix.kuaiya.web.ui.userGuide

import android.content.Intent
import android.view.View
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences
import com.brivanix.kuaiya.web.ui.userGuide.detail.GuideDetailFragment
import com.brivanix.kuaiya.web.ui.userGuide.detail.model.Type
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.fragment.BackPressHandler
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView

/**
 * The user guide: one row per app function; a row opens that function's GuideDetailFragment
 * over the list, and back closes it again.
 */
class UserGuideActivity : BaseActivity() {

    companion object {
        private const val DETAIL_FRAGMENT_TAG = "guide_detail_fragment_tag"

        /**
         * Opens the guide. With hideGuideEnter true the user has found the guide, so the
         * guide-enter prompt is not shown any more.
         */
        fun launch(activity: BaseActivity, hideGuideEnter: Boolean) {
            if (hideGuideEnter) {
                SettingPreferences.getInstance().hideGuideEnterView()
            }
            activity.startActivityWithAnim(Intent(activity, UserGuideActivity::class.java), 11)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_userguide
    }

    override fun initTitleView() {
        findViewById<TitleView>(R.id.titleview).run {
            setTitle(R.string.userguide_title)
            setOnTitleViewListener(object : TitleListenerAdapter() {
                override fun onBackClick() {
                    onBackPressed()
                }
            })
        }
    }

    override fun initViews() {
        initTitleView()
        initFunctionRow(R.id.itemview_guide_link, Type.LINK, R.string.userguide_function_link)
        initFunctionRow(R.id.itemview_guide_transfer, Type.TRANSFER, R.string.userguide_function_transfer)
        initFunctionRow(R.id.itemview_guide_message, Type.MESSAGE, R.string.comm_send_message)
        initFunctionRow(R.id.itemview_guide_camera, Type.CAMERA, R.string.comm_remote_camera)
        initFunctionRow(R.id.itemview_guide_screenshare, Type.SCREEN_SHARE, R.string.comm_screenshare)
        // A detail page restored after recreation keeps its container visible.
        if (supportFragmentManager.findFragmentByTag(DETAIL_FRAGMENT_TAG) != null) {
            findViewById<View>(R.id.layout_guide_detail).visibility = View.VISIBLE
        }
    }

    private fun initFunctionRow(viewId: Int, type: Type, titleResId: Int) {
        findViewById<ItemView>(viewId).run {
            setTitle(titleResId)
            setOnClickListener { openDetail(type) }
        }
    }

    private fun openDetail(type: Type) {
        if (supportFragmentManager.findFragmentByTag(DETAIL_FRAGMENT_TAG) != null) {
            return
        }
        val fragment = GuideDetailFragment()
        fragment.setFunctionType(type)
        findViewById<View>(R.id.layout_guide_detail).visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
                .add(R.id.layout_guide_detail, fragment, DETAIL_FRAGMENT_TAG)
                .commit()
    }

    /**
     * The open detail page handles back first (it closes its image viewer); otherwise back
     * closes the detail page and shows the function list again.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag(DETAIL_FRAGMENT_TAG)
        if (fragment != null) {
            if (fragment is BackPressHandler && fragment.isAdded && fragment.handleBackPressed()) {
                return
            }
            supportFragmentManager.beginTransaction().remove(fragment).commit()
            findViewById<View>(R.id.layout_guide_detail).visibility = View.GONE
            return
        }
        super.onBackPressed()
    }
}
