/*
 * Switches the photo list to a grid whose column count comes from the user's image grid setting,
 * which is read each time getSpanCount is called.
 */
package com.brivanix.kuaiya.web.ui.base.photo;

import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;

public abstract class UiGridPhotoFragment<T> extends UiListPhotoFragment<T> {

	@Override
	protected int getSpanCount() {
		return SettingPreferences.getInstance().getImageGridNum();
	}

	@Override
	protected boolean isLinearLayout() {
		return false;
	}

}
