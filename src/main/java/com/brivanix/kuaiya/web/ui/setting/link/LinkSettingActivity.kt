/*
 * Shows and stores two link settings: the Wi-Fi Direct band in the shared SettingsPrefs and
 * shake-to-link in SettingPreferences. The band starts from the caller's extra or from the stored
 * value. Every tap on a band button goes through selectBand, which stores the choice, redraws both
 * buttons and logs it. The shake switch is written back to its preference on each click, so
 * leaving the page needs no save step.
 */
package com.brivanix.kuaiya.web.ui.setting.link

import android.content.Intent
import android.widget.RadioButton
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.view.itemview.SwitchItemView
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.setting.SettingsPrefs

/**
 * Chooses the Wi-Fi Direct band (2.4 GHz or 5 GHz) used when the next group is created, and
 * turns shake-to-link on or off.
 */
class LinkSettingActivity : BaseActivity() {

    companion object {
        private const val EXTRA_IS_5G = "extra_is_5g"

        /** Opens the page with the band the caller currently shows selected. */
        @JvmStatic
        fun start(activity: BaseActivity, is5g: Boolean) {
            val intent = Intent(activity, LinkSettingActivity::class.java)
            intent.putExtra(EXTRA_IS_5G, is5g)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_link
    }

    override fun initViews() {
        initTitleView()
        // Without the extra (opened from the settings list) the stored band is shown.
        val is5g = intent.getBooleanExtra(EXTRA_IS_5G, SettingsPrefs.getInstance().getWifiDirect5g())
        // Both buttons are set from one value, so exactly one shows checked even before any tap.
        updateSelectionUi(is5g)
        findViewById<RadioButton>(R.id.radiobutton_2_4g).setOnClickListener { selectBand(false) }
        findViewById<RadioButton>(R.id.radiobutton_5g).setOnClickListener { selectBand(true) }
        val shake = findViewById<SwitchItemView>(R.id.switchitemview_shake)
        shake.setChecked(SettingPreferences.getInstance().isLinkShakeToLink)
        // The listener reads isChecked when it runs and stores that value as the new setting.
        shake.setOnSwitchClickListener { SettingPreferences.getInstance().setLinkShakeToLink(shake.isChecked) }
    }

    override fun initTitleView() {
        findViewById<TitleView>(R.id.titleview).setOnTitleViewListener(object :
            TitleListenerAdapter() {
            override fun onBackClick() {
                onBackPressed()
            }
        })
    }

    private fun selectBand(use5g: Boolean) {
        SettingsPrefs.getInstance().setWifiDirect5g(use5g)
        updateSelectionUi(use5g)
        // The event value is 1 for 5 GHz and 0 for 2.4 GHz. It is logged after the preference is
        // written, so a tap on the band already chosen still writes and logs again.
        EventLogger.logEvent("setting_wifidirect_5g", if (use5g) 1 else 0)
    }

    private fun updateSelectionUi(is5g: Boolean) {
        findViewById<RadioButton>(R.id.radiobutton_2_4g).isChecked = !is5g
        findViewById<RadioButton>(R.id.radiobutton_5g).isChecked = is5g
    }
}
