/*
 * Base for the app's dialogs: a builder holds the activity and a cancelable flag, and the dialog
 * constructor applies the shared dialog theme and that flag.
 */
package com.brivanix.kuaiya.ws.component.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.WindowManager;

import com.brivanix.kuaiya.ws.component.AppResources;

import java.lang.ref.WeakReference;

/**
 * 基础Dialog
 */
public abstract class BaseDialog extends Dialog {
	/*************************************容器类**********************************/
	public static class DialogBuilder {
		public boolean cancelable = true;

		/**
		 * Held weakly so a pending builder does not keep the activity alive; getActivity returns
		 * null once the activity has been collected.
		 */
		private WeakReference<Activity> activityRef;

		protected DialogBuilder(Activity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		public Activity getActivity() {
			return activityRef.get();
		}

		public DialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
	}

	protected BaseDialog(DialogBuilder builder) {
		super(builder.getActivity(), AppResources.StyleRes.Theme_BaseDialog);
		setCancelable(builder.cancelable);
		// The one flag controls both back-key cancel and cancel on touches outside the window.
		setCanceledOnTouchOutside(builder.cancelable);
	}

	protected void applyBottomStyle() {
		// Docks the window at the bottom, full width and as tall as its content, with the
		// menudialog_anim window animation style.
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		getWindow().setWindowAnimations(AppResources.StyleRes.menudialog_anim);
	}
}
