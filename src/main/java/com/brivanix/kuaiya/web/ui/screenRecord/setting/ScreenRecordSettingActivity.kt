/*
 * Settings screen for the record-audio option. On start it loads the switch off the main thread,
 * counting it as on only when the saved preference is on and RECORD_AUDIO is granted; turning the
 * switch on requests that permission and turns it back off if denied. Leaving by the title menu,
 * back or being stopped saves the switch into ScreenRecordPrefs and fades the control back in, and
 * isExiting keeps onStop from saving a second time after an explicit exit.
 */
package com.brivanix.kuaiya.web.ui.screenRecord.setting

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.view.View
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlManager
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.component.activity.BaseActivity
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter
import kotlinx.android.synthetic.main.activity_screen_record_setting.*
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

class ScreenRecordSettingActivity : BaseActivity() {

    /**
     * Set before an explicit exit so that onStop skips its own finish and save.
     */
    private var isExiting = false

    override fun initViews() {

        initTitleView()
        initAudioSwitch()

    }

    override fun initTitleView() {
        titleview.setOnTitleViewListener(object : TitleListenerAdapter() {
            override fun onMenuClick() {
                isExiting = true
                finish()
                // finish() only schedules the close, so the switch can still be read here.
                saveAudioSetting()
            }
        })
    }

    private fun initAudioSwitch() {

        launch(UI) {
            // The permission check and prefs read run on the background pool; the result is
            // applied to the switch back on the UI context.
            val isRecordAudio = withContext(CommonPool) {
                val hasPermission = ContextCompat.checkSelfPermission(this@ScreenRecordSettingActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                ScreenRecordPrefs.isRecordAudio() && hasPermission
            }

            switchitemview_audio.setChecked(isRecordAudio)
        }


        switchitemview_audio.setOnSwitchClickListener(View.OnClickListener {
            // Only the checked state asks for the permission; turning audio off needs none.
            if (switchitemview_audio.isChecked()) {
                requestPermission(Manifest.permission.RECORD_AUDIO, ResourcesUtil.getString(R.string.permission_explain_record_audio_screen_projection), object : PermissionCallback {
                    override fun onDenied(vararg permission: String) {
                        // A denial unchecks the switch, so the value saved on exit is off.
                        switchitemview_audio.setChecked(false)
                    }

                    override fun onGranted(vararg permission: String) {
                    }
                })
            }
        })
    }

    override fun onBackPressed() {
        // super.onBackPressed finishes the activity; isExiting is set right after, before onStop
        // runs.
        super.onBackPressed()
        isExiting = true
        saveAudioSetting()
    }

    override fun onStop() {
        super.onStop()
        // Any other way of leaving, e.g. the Home key, also finishes the screen and saves, so it
        // does not stay in the background.
        if (!isExiting) {
            finish()
            saveAudioSetting()
        }
    }

    private fun saveAudioSetting() {
        // The switch is stored as shown; the permission is checked again on the next load.
        ScreenRecordPrefs.setRecordAudio(switchitemview_audio.isChecked())
        ControlManager.fadeInControl()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_screen_record_setting
    }

}
