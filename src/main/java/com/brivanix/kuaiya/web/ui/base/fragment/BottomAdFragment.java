/*
 * Adds a banner ad as a list footer on top of the inherited discover-entry header, but only when
 * the list fills at least one screen. initRecyclerView creates the footer item when memory allows,
 * and refreshEnterView, which the parent calls after each data load, adds or removes the footer
 * and reloads the list.
 */
package com.brivanix.kuaiya.web.ui.base.fragment;

import android.view.View;

import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.ListBannerAdWrapperView;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.HeaderFooterWrapperAdapter;

public abstract class BottomAdFragment<T> extends DiscoverEnterFragment<T> {

	private HeaderFooterWrapperAdapter.HeaderFooterItem adListener;

	protected boolean isAdEnabled2() {
		return AdPolicy.INSTANCE.isNotLowMemory();
	}

	@Override
	protected void initRecyclerView() {
		super.initRecyclerView();
		if (isAdEnabled2()) {
			adListener = new HeaderFooterWrapperAdapter.HeaderFooterItem() {
				@Override
				public View getItemView() {
					return new ListBannerAdWrapperView(BottomAdFragment.this.getContext());
				}

				@Override
				public void bindView(int groupPosition, View view) {

				}
			};
		}
	}

	@Override
	protected void refreshEnterView() {
		super.refreshEnterView();
		synchronized (this) {
			// adListener stays null when initRecyclerView ran under low memory, so the footer
			// logic and the reload are skipped.
			if (adListener != null) {
				boolean isDiscoverEnabled = !adapter.isEmpty();
				// 仅当列表超过一屏时才在底部显示广告
				boolean add = isDiscoverEnabled && AdPolicy.INSTANCE.shouldShowAd() && adapter.getDataCount() >= getItemNumInScreen();
				if (add) {
					addFooterItem(adListener);
				} else {
					removeFooterItem(adListener);
				}
				reloadList();
			}
		}
	}

}
