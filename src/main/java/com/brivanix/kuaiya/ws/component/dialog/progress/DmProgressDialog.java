/*
 * Builds and shows a progress dialog whose content layout is dialog_progress with a single message
 * text. The Builder collects the message and is handed whole to the dialog, which keeps it and
 * writes the message into its text view in onCreate, after the base dialog's setup. show() builds
 * and shows in one step and still returns the dialog when showing throws.
 */
package com.brivanix.kuaiya.ws.component.dialog.progress;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.dialog.base.BaseWrapperDialog;

/**
 * Spinning progress with a message, optionally with a button (e.g. cancel).
 */
public class DmProgressDialog extends BaseWrapperDialog {

	/**
	 * Kept so that onCreate, which runs only when the dialog is shown, can read the message set on
	 * the builder.
	 */
	private final Builder progressBuilder;

	private DmProgressDialog(Builder builder) {
		super(builder);
		this.progressBuilder = builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the base dialog's setup comes first; a message never set is
		// null and leaves the text empty.
		TextView messageView = (TextView) findViewById(R.id.textview_message);
		messageView.setText(progressBuilder.message);
	}

	public static class Builder extends WrapperDialogBuilder {

		private String message;

		public Builder(Activity activity) {
			super(activity);
			// Every progress dialog gets the same content layout, so callers only supply the
			// message and any base-builder options.
			setContentLayout(R.layout.dialog_progress);
		}

		public Builder setMessage(int rid) {
			return setMessage(getActivity().getString(rid));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Creates the dialog without showing it.
		 */
		public DmProgressDialog build() {
			return new DmProgressDialog(this);
		}

		public DmProgressDialog show() {
			DmProgressDialog dialog = build();
			// Any exception or error from showing is printed, and the built dialog is still
			// returned, so the caller always has an instance to dismiss later.
			try {
				dialog.show();
			} catch (Exception | Error e) {
				e.printStackTrace();
			}
			return dialog;
		}
	}
}
