/*
 * Developer options screen. After BaseActivity inflates the layout from getLayoutId, initViews
 * wires up three things: the title bar's back button, an EEA switch bound to a stored setting, and
 * an item that opens the feedback viewer.
 */
package com.brivanix.kuaiya.web.ui.setting.developerOptions

import android.content.Intent
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.feedback.lookfeedback.LookFeedbackActivity
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences as SettingManager
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView
import com.brivanix.kuaiya.ws.component.view.itemview.SwitchItemView
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView

class DeveloperOptionsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_developer_options
    }

    override fun initViews() {
        initTitleView()
        initEeaSwitch()
        initPlaceholder()
        initFeedbackItem()
    }

    override fun initTitleView() {
        findViewById<TitleView>(R.id.titleview).setOnTitleViewListener(object :
            TitleListenerAdapter() {
            override fun onBackClick() {
                // Routes the title bar's back button through onBackPressed, so it behaves like the
                // system back key.
                onBackPressed()
            }
        })
    }

    private fun initEeaSwitch() {
        val itemview = findViewById<SwitchItemView>(R.id.itemview_eea)
        // The stored flag is applied before the listener is attached, so this initial setChecked
        // does not write the value back through it.
        itemview.setChecked(SettingManager.getInstance().isEeaEnabled)

        findViewById<SwitchItemView>(R.id.itemview_eea).setOnSwitchCheckedChangeListener { buttonView, isChecked ->
            SettingManager.getInstance().isEeaEnabled = isChecked
        }
    }

    private fun initFeedbackItem() {
        findViewById<ItemView>(R.id.itemview_feedback).setOnClickListener{
            val intent = Intent(this, LookFeedbackActivity::class.java)
            // launchActivityForResult is a BaseActivity helper, and 11 is the request code sent
            // with this launch.
            launchActivityForResult(intent, 11)
        }
    }

    private fun initPlaceholder() {
    }
}
