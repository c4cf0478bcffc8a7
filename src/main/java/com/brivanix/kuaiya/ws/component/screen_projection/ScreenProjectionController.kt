/*
 * Drives screen capture. startProjection asks the system for consent through
 * RequestScreenCaptureActivity, and the result returns through handleActivityResult, which either
 * starts the chosen ProjectionStrategy with a MediaProjection or reports failure. The strategy,
 * the manager, the live projection and a projecting flag are shared between these calls.
 * createVirtualDisplay needs a projection from a successful result, and stopProjection tears down
 * the strategy and the projection only while projecting is set. A stop from the system also
 * reaches stopProjection through ProjectionCallback.
 */
package com.brivanix.kuaiya.ws.component.screen_projection

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.view.Surface
import android.view.View
import com.brivanix.kuaiya.ws.base.AppContext
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.base.system.ActivityManagers
import com.brivanix.kuaiya.ws.component.R
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog.MessageDialogBuilder
import com.brivanix.kuaiya.ws.component.screen_projection.strategy.ProjectionStrategy
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
object ScreenProjectionController {
	/**
	 * True only between a successful handleActivityResult and stopProjection, and it guards the
	 * teardown.
	 */
	private var projecting = false
	private lateinit var projectionManager: MediaProjectionManager
	private lateinit var mediaProjection: MediaProjection
	private lateinit var projectionStrategy: ProjectionStrategy

	/**
	 * This must run before handleActivityResult, because the lateinit fields used there are set
	 * here. activity is null when none of this app's activities is on top (the recording bar
	 * floats over other apps); the consent screen then starts from the application context.
	 */
	fun startProjection(activity: Activity?, strategy: ProjectionStrategy) {
		projectionStrategy = strategy
		val context: Context = activity ?: AppContext.getInstance().context
		projectionManager = ActivityManagers.getMediaProjectionManager(context.applicationContext)
		requestCapture(context, projectionManager)
	}

	private fun requestCapture(context: Context, projectionManager: MediaProjectionManager) {
		val intent = projectionManager.createScreenCaptureIntent()
		// When no activity can handle the consent intent, a not-supported notice is shown instead
		// of the request screen.
		if (ActivityManagers.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			val requestIntent = Intent(context, RequestScreenCaptureActivity::class.java)
			// Needed because the context may be the application context, which cannot start an
			// activity outside a new task.
			requestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			context.startActivity(requestIntent)
		} else {
			showNotSupportedDialog()
		}
	}

	private fun showNotSupportedDialog() {
		MessageDialogBuilder(ActivityHolder.getTopActivity()).apply {
			setTitle(R.string.comm_tip)
			setMessage(R.string.screen_projection_not_support)
			setPositiveButton(R.string.comm_sure, null)
			show()
		}
	}

	fun handleActivityResult(resultCode: Int, data: Intent?) {
		// This is null when the user declines the consent dialog (data is then null too).
		val mediaProjection = data?.let { projectionManager.getMediaProjection(resultCode, it) }
		if (mediaProjection == null) {
			// On failure the strategy is stopped and told of the error at once, while the
			// explanation dialog waits until the consent activity is gone.
			projectionStrategy.stop()
			waitForActivityExit()
			projectionStrategy.onError()
			return
		}
		this.mediaProjection = mediaProjection
		mediaProjection.registerCallback(ProjectionCallback(), null)
		projectionStrategy.start(mediaProjection)
		projecting = true
	}

	private fun waitForActivityExit() {
		launch(UI) {
			// Polls every 100ms while the consent activity is still on top, so the dialog opens
			// over whichever activity remains.
			while (ActivityHolder.getTopActivity() is RequestScreenCaptureActivity) {
				delay(100)
			}
			showPermissionDialog()
		}
	}

	private fun showPermissionDialog() {
		MessageDialogBuilder(ActivityHolder.getTopActivity()).apply {
			setTitle(R.string.comm_tip)
			setMessage(ResourcesUtil.getString(R.string.permission_explain_screen_projection))
			setNegativeButton(R.string.comm_cancel, null)
			setPositiveButton(R.string.comm_goto_setting, DialogButtonStyle.BLUE, SettingsClickListener)
			show()
		}
	}

	private object SettingsClickListener : View.OnClickListener {
		override fun onClick(v: View?) {
			// Opens settings from whatever activity is on top at the moment of the click.
			AppSettingsUtil.openSettings(ActivityHolder.getTopActivity())
		}
	}

	fun createVirtualDisplay(surface: Surface): VirtualDisplay {
		val screenSize = DimensionUtil.getInstance()
		// Mirrors onto the given surface at full screen size, and the float dpi is truncated, so
		// 440.9 becomes 440. This throws if no projection has been stored yet, because
		// mediaProjection is lateinit.
		return mediaProjection.createVirtualDisplay(
			"ScreenProjection",
			screenSize.screenWidth,
			screenSize.screenHeight,
			screenSize.dpi.toInt(),
			DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
			surface,
			null,
			null
		)
	}

	fun stopProjection() {
		if (projecting) {
			projectionStrategy.stop()
			mediaProjection.stop()
		}
		// Reset even when nothing was running, so a second call does nothing.
		projecting = false
	}

	private class ProjectionCallback : MediaProjection.Callback() {
		override fun onStop() {
			stopProjection()
		}
	}
}
