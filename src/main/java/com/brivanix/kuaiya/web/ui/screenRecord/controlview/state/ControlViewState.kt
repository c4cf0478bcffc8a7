/*
 * Base for the control view's states: every method receives the ControlView to act on; updateUI
 * and onPrimaryAction must be implemented, while close, settings and paint do nothing unless
 * overridden.
 */
package com.brivanix.kuaiya.web.ui.screenRecord.controlview.state

import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlView

abstract class ControlViewState {

    abstract fun updateUI(controlView: ControlView)

    open fun onClose(controlView: ControlView) {

    }

    open fun onSettings(controlView: ControlView) {

    }

    abstract fun onPrimaryAction(controlView: ControlView)

    open fun onPaint(controlView: ControlView) {

    }
}
