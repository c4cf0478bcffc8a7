/*
 * Helper activity that puts its task in the background, asks the system for screen-capture consent
 * with request code 10, then finishes and hands the result to ScreenProjectionController.
 */
package com.brivanix.kuaiya.ws.component.screen_projection

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.brivanix.kuaiya.ws.base.system.ActivityManagers
import com.brivanix.kuaiya.ws.component.activity.BaseActivity

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class RequestScreenCaptureActivity : BaseActivity() {
	override fun getLayoutId(): Int {
		return -1
	}
	override fun onCreate(state: Bundle?) {
		super.onCreate(state)
		moveTaskToBack(true)
		startActivityForResult(ActivityManagers.getMediaProjectionManager(applicationContext).createScreenCaptureIntent(), 10)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == 10) {
			// Finishing before forwarding lets the controller's wait for this activity to leave
			// the top come to an end.
			finish()
			ScreenProjectionController.handleActivityResult(resultCode, data)
		}
	}
}
