/*
 * Builds a dialog from dialog_image: the Builder collects the bitmap, link text and pixel size,
 * and onCreate applies them once the base has set up the layout. build() only creates the dialog,
 * while show() also shows it and hands it back even if showing failed.
 */
package com.brivanix.kuaiya.ws.component.dialog.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.dialog.base.BaseWrapperDialog;

/**
 * Shows a bitmap (e.g. a QR code) with the link it stands for written under it.
 */
public class ImageDialog extends BaseWrapperDialog {

	/**
	 * Kept as the concrete Builder so that onCreate can read the image fields.
	 */
	private final Builder imageBuilder;

	private ImageDialog(Builder builder) {
		super(builder);
		this.imageBuilder = builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = (ImageView) findViewById(R.id.imageview_dialog_image);
		// Sizes of 0 or less keep the layout's own size.
		if (imageBuilder.width > 0 && imageBuilder.height > 0) {
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.width = imageBuilder.width;
			params.height = imageBuilder.height;
			imageView.setLayoutParams(params);
		}
		imageView.setImageBitmap(imageBuilder.bitmap);
		TextView urlView = (TextView) findViewById(R.id.textview_dialog_url);
		// With no link, the text line is hidden with GONE so it takes no space.
		if (imageBuilder.url == null || imageBuilder.url.isEmpty()) {
			urlView.setVisibility(View.GONE);
		} else {
			urlView.setText(imageBuilder.url);
		}
	}

	public static class Builder extends WrapperDialogBuilder {

		private String url;
		private Bitmap bitmap;
		private int width;
		private int height;

		public Builder(Activity activity) {
			super(activity);
			// Every Builder uses the image layout, so onCreate always finds both views.
			setContentLayout(R.layout.dialog_image);
		}

		/**
		 * The link shown as text under the image.
		 */
		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		/**
		 * Size of the image in pixels.
		 */
		public Builder setSize(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		/**
		 * Creates the dialog without showing it.
		 */
		public ImageDialog build() {
			return new ImageDialog(this);
		}

		public ImageDialog show() {
			ImageDialog dialog = build();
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
