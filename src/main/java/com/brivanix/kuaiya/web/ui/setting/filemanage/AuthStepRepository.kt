/*
 * Builds the fixed, ordered list of four SD card authorization steps. Each step pairs a numbered
 * drawable with the string of the same number, and every call returns a new list.
 */
package com.brivanix.kuaiya.web.ui.setting.filemanage

import com.brivanix.kuaiya.web.R

object AuthStepRepository {

    fun buildSteps(): ArrayList<AuthStep> {
        // The capacity of 4 matches the four steps added below.
        val steps = ArrayList<AuthStep>(4)
        steps.add(AuthStep(R.drawable.img_auth_sdcard_step_1, R.string.comm_sdcard_auth_step1))
        steps.add(AuthStep(R.drawable.img_auth_sdcard_step_2, R.string.comm_sdcard_auth_step2))
        steps.add(AuthStep(R.drawable.img_auth_sdcard_step_3, R.string.comm_sdcard_auth_step3))
        steps.add(AuthStep(R.drawable.img_auth_sdcard_step_4, R.string.comm_sdcard_auth_step4))
        return steps
    }

}
