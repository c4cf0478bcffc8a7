/*
 * Builds a dialog from dialog_input whose field starts with the Builder's text. onCreate finds the
 * positive button and puts a wrapper on it: the wrapper first passes the typed text to the
 * OnSureClickListener, then runs the listener the Builder holds for that button. Because the
 * wrapper reads its listener only on a click, the listener can be set after show().
 */
package com.brivanix.kuaiya.ws.component.dialog.input;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.dialog.base.BaseWrapperDialog;

/**
 * Dialog with a text field. The positive button does not close it: it hands the typed text to the
 * OnSureClickListener, which dismisses the dialog once the text is accepted.
 */
public class InputDialog extends BaseWrapperDialog {

	public interface OnSureClickListener {
		void onSureClick(String text);
	}

	private final Builder inputBuilder;
	private EditText inputView;
	private OnSureClickListener onSureClickListener;

	private InputDialog(Builder builder) {
		super(builder);
		this.inputBuilder = builder;
	}

	/**
	 * May be set after show(); the listener is read when the button is pressed.
	 */
	public void setOnSureClickListener(OnSureClickListener listener) {
		this.onSureClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputView = (EditText) findViewById(R.id.edittext_input);
		if (inputBuilder.inputText != null) {
			inputView.setText(inputBuilder.inputText);
			// Puts the cursor after the given text, ready for typing.
			inputView.setSelection(inputView.getText().length());
		}
		// The positive button is the right one, or the middle one when it is the only button.
		final boolean sureOnRight = rightButton.getVisibility() == View.VISIBLE;
		Button sureButton = sureOnRight ? rightButton : middleButton;
		// Fetched now because the wrapper below replaces the button's listener; it is called from
		// inside the wrapper instead.
		final View.OnClickListener buttonListener = inputBuilder.getSureButtonListener(sureOnRight);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSureClickListener != null) {
					// The text is read at click time, so every edit is included.
					onSureClickListener.onSureClick(inputView.getText().toString());
				}
				// The Builder's own listener runs second and may be null.
				if (buttonListener != null) {
					buttonListener.onClick(v);
				}
			}
		});
	}

	public static class Builder extends WrapperDialogBuilder {

		private String inputText;

		public Builder(Activity activity) {
			super(activity);
			setContentLayout(R.layout.dialog_input);
		}

		/**
		 * Text the field starts with, cursor at its end.
		 */
		public Builder setInputText(String text) {
			this.inputText = text;
			return this;
		}

		private View.OnClickListener getSureButtonListener(boolean onRight) {
			// Picks the listener stored in the base builder for the button that turned out to be
			// positive.
			return onRight ? rightListener : middleListener;
		}

		public InputDialog build() {
			return new InputDialog(this);
		}

		public InputDialog show() {
			InputDialog dialog = build();
			try {
				// Exceptions and Errors are only printed, so the returned dialog may not be
				// showing.
				dialog.show();
			} catch (Exception | Error e) {
				e.printStackTrace();
			}
			return dialog;
		}
	}
}
