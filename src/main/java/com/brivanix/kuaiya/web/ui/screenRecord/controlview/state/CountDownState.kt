/*
 * Countdown state of the control view: it draws the countdown UI and keeps close, settings and
 * paint as no-ops, so only the primary button acts.
 */
package com.brivanix.kuaiya.web.ui.screenRecord.controlview.state

import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlManager
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlView
import com.brivanix.kuaiya.ws.base.toast.ToastUtil
import com.brivanix.kuaiya.ws.component.analytics.EventLogger

class CountDownState : ControlViewState() {

    override fun updateUI(controlView: ControlView) {
        controlView.setCountDownUI()
    }

    /**
     * Cancels the countdown: hides it, shows the cancel toast, then moves the view to a fresh
     * IdleState before logging the event.
     */
    override fun onPrimaryAction(controlView: ControlView) {
        ControlManager.hideCountDown()
        ToastUtil.show(R.string.screen_record_cancel)
        controlView.setStatus(IdleState())
        EventLogger.logEvent("sreenrecord_control_cancel")
    }
}
