/*
 * Builds a dialog from dialog_message: the builder stores the message, given as text or as a
 * string resource, and onCreate writes it into the message view after the base has built the title
 * and buttons. build() only creates the dialog, while show() also shows it.
 */
package com.brivanix.kuaiya.ws.component.dialog.message;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.dialog.base.BaseWrapperDialog;

/**
 * Dialog with a title, a message and up to three buttons (negative, neutral, positive).
 */
public class MessageDialog extends BaseWrapperDialog {

	/**
	 * Kept as the concrete builder so that onCreate can read the message.
	 */
	private final MessageDialogBuilder messageBuilder;

	private MessageDialog(MessageDialogBuilder builder) {
		super(builder);
		this.messageBuilder = builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content layout is inflated by the base, so the message view exists after this.
		super.onCreate(savedInstanceState);
		TextView messageView = (TextView) findViewById(R.id.textview_message);
		messageView.setText(messageBuilder.message);
	}

	public static class MessageDialogBuilder extends WrapperDialogBuilder {

		private String message;

		public MessageDialogBuilder(Activity activity) {
			super(activity);
			setContentLayout(R.layout.dialog_message);
		}

		public MessageDialogBuilder setMessage(int rid) {
			// The resource is resolved at once against the builder's activity, so the dialog only
			// holds the text.
			return setMessage(getActivity().getString(rid));
		}

		public MessageDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Creates the dialog without showing it.
		 */
		public MessageDialog build() {
			// Each call makes a new dialog from the same builder state.
			return new MessageDialog(this);
		}

		public MessageDialog show() {
			MessageDialog dialog = build();
			// A failure while showing (e.g. the activity is finishing) is printed, and the caller
			// still gets the dialog back.
			try {
				dialog.show();
			} catch (Exception | Error e) {
				e.printStackTrace();
			}
			return dialog;
		}
	}
}
