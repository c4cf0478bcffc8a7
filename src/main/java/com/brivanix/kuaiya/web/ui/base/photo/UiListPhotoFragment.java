/*
 * Photo list base that opens images in UiPreviewFragment, which adds this app's preview actions to
 * the inherited list behavior.
 */
package com.brivanix.kuaiya.web.ui.base.photo;

import com.brivanix.kuaiya.web.ui.base.preview.UiPreviewFragment;
import com.brivanix.kuaiya.ws.component.fragment.photo.ListPhotoFragment;
import com.brivanix.kuaiya.ws.component.fragment.preview.PreviewFragment;

public abstract class UiListPhotoFragment<T> extends ListPhotoFragment<T> {

	@Override
	protected PreviewFragment createPreviewFragment() {
		return new UiPreviewFragment();
	}
	
}
