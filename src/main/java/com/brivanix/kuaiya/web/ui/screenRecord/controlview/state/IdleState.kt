/*
 * Idle state of the control view: it draws the idle UI and handles close, settings and the primary
 * button, logging an event for each, while paint stays a no-op. Close hides the control and
 * restores show touches, settings fades the control out and opens ScreenRecordSettingActivity, and
 * the primary button starts recording and collapses the view.
 */
package com.brivanix.kuaiya.web.ui.screenRecord.controlview.state

import android.content.Context
import android.content.Intent
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlManager
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlView
import com.brivanix.kuaiya.web.ui.screenRecord.setting.ScreenRecordSettingActivity
import com.brivanix.kuaiya.web.ui.screenRecord.setting.ShowTouchesSetting
import com.brivanix.kuaiya.ws.component.analytics.EventLogger

class IdleState : ControlViewState() {

    override fun updateUI(controlView: ControlView) {
        controlView.setIdleUI()
    }

    override fun onClose(controlView: ControlView) {
        ControlManager.hideControl()
        ShowTouchesSetting.restoreShowTouches(controlView.context)
        EventLogger.logEvent("sreenrecord_control_close")
    }

    override fun onSettings(controlView: ControlView) {
        // The control is faded out here and is faded back in by the settings activity when it
        // saves.
        ControlManager.fadeOutControl()
        startSettingActivity(controlView.context)
        EventLogger.logEvent("sreenrecord_control_setting")
    }

    override fun onPrimaryAction(controlView: ControlView) {
        controlView.startRecord()
        controlView.collapse()
        EventLogger.logEvent("sreenrecord_control_start")
    }

    private fun startSettingActivity(context: Context) {
        val intent = Intent(context, ScreenRecordSettingActivity::class.java)
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, and the view's context is what is passed in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
