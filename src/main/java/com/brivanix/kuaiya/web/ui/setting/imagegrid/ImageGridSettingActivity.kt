/*
 * Lets the user choose between a three- and a four-column image grid. Two GridNumView previews act
 * as buttons. A tap stores the count in SettingPreferences, refreshes the tip text and checkmarks,
 * then logs an analytics event with the chosen number. updateSelectionUi reads the stored value
 * back, so the screen follows the saved setting rather than the tapped view. It also runs at
 * start, to show the current choice.
 */
package com.brivanix.kuaiya.web.ui.setting.imagegrid

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences as SettingManager
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView

class ImageGridSettingActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_imagegrid
    }

    override fun initViews() {
        initTitleView()
        bindClickListeners()
        updateSelectionUi()
    }

    override fun initTitleView() {
        findViewById<TitleView>(R.id.titleview).setOnTitleViewListener(object :
            TitleListenerAdapter() {
            override fun onBackClick() {
                onBackPressed()
            }
        })
    }

    private fun bindClickListeners() {
        // Only the four-column preview needs setNum; the three-column one uses GridNumView's
        // default count of 3.
        findViewById<GridNumView>(R.id.gridNumView_four).setNum(4)
        findViewById<GridNumView>(R.id.gridNumView_three).setOnClickListener{
            SettingManager.getInstance().setImageGridNum(3)
            // Runs after saving, so the tip and checkmarks are read from the value just written.
            updateSelectionUi()
            EventLogger.logEvent("setting_image_grid_num", 3)
        }
        findViewById<GridNumView>(R.id.gridNumView_four).setOnClickListener{
            SettingManager.getInstance().setImageGridNum(4)
            updateSelectionUi()
            EventLogger.logEvent("setting_image_grid_num", 4)
        }
    }

    private fun updateSelectionUi() {
        // Any stored value other than 3 is shown as the four-column choice.
        val isThree = SettingManager.getInstance().imageGridNum == 3
        findViewById<TextView>(R.id.textview_tip).setText(if(isThree) R.string.setting_imagegrid_three else R.string.setting_imagegrid_four)
        findViewById<ImageView>(R.id.imageview_select_three).visibility = if (isThree) View.VISIBLE else View.INVISIBLE
        // INVISIBLE rather than GONE keeps both checkmarks' space in the layout, so the previews
        // do not shift when the selection changes.
        findViewById<ImageView>(R.id.imageview_select_four).visibility = if (isThree) View.INVISIBLE else View.VISIBLE
    }
}
