/*
 * Recording state: close only collapses the view, paint fades the control out and calls
 * ControlManager.showPaint, and the primary button stops the screen projection and returns to
 * idle.
 */
package com.brivanix.kuaiya.web.ui.screenRecord.controlview.state

import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlManager
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlView
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.screen_projection.ScreenProjectionController

class RecordingState : ControlViewState() {

    override fun updateUI(controlView: ControlView) {
        controlView.setRecordingUI()
    }

    override fun onClose(controlView: ControlView) {
        // Unlike IdleState, close here neither hides the control nor restores show touches, and
        // the projection is left running.
        controlView.collapse()
        EventLogger.logEvent("sreenrecord_control_collapse")
    }

    override fun onPaint(controlView: ControlView) {
        ControlManager.fadeOutControl()
        ControlManager.showPaint()
        EventLogger.logEvent("sreenrecord_control_paint")
    }

    override fun onPrimaryAction(controlView: ControlView) {
        ScreenProjectionController.stopProjection()
        controlView.setStatus(IdleState())
        EventLogger.logEvent("sreenrecord_control_stop")
    }
}
