/*
 * Manages a discover-entry header item above the list. initRecyclerView prepares the header item,
 * and refreshEnterView adds it when the list has data and either a recommended app exists or ads
 * should show. refreshEnterView reruns after every data load, and also on discover and app-change
 * events when ads are off. Tapping the header opens an ad dialog or the discover screen.
 */
package com.brivanix.kuaiya.web.ui.base.fragment;

import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.ui.discover.DiscoverActivity;
import com.brivanix.kuaiya.web.ui.discover.DiscoverNotifier;
import com.brivanix.kuaiya.web.ui.view.admob.dialog.AdDialog;
import com.brivanix.kuaiya.web.ui.view.discoverEnter.DiscoverEnterView;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.HeaderFooterWrapperAdapter;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.app.AppChangeNotifier;
import com.brivanix.kuaiya.ws.component.recapp.RecAppManager;

public abstract class DiscoverEnterFragment<T> extends EmptyAdFragment<T> {

	private HeaderFooterWrapperAdapter.HeaderFooterItem enterListener;

	private boolean shouldShowAd() {
		return AdPolicy.INSTANCE.shouldShowAd();
	}

	@Override
	protected void initRecyclerView() {
		super.initRecyclerView();
		if (isEnterEnabled()) {
			showAdView();
		}
	}

	@Override
	protected boolean isEmptyViewEnabled() {
		return shouldShowAd() ? false : true;
	}

	/**
	 * Builds the header item only once and does not add it to the list; refreshEnterView does
	 * that. The view itself is created in getItemView with the subclass's color and a click
	 * handler that calls hideAdView.
	 */
	private synchronized void showAdView() {
		if (enterListener == null) {
			enterListener = new HeaderFooterWrapperAdapter.HeaderFooterItem() {
				@Override
				public View getItemView() {
					final DiscoverEnterView view = new DiscoverEnterView(DiscoverEnterFragment.this.getContext());
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DiscoverEnterFragment.this.hideAdView();
						}
					});
					view.setIcon(R.drawable.vc_recapp_gift, DiscoverEnterFragment.this.getRecEnterViewColorId());
					view.updateView();
					return view;
				}

				@Override
				public void bindView(int groupPosition, View view) {
				}
			};
		}
	}

	protected boolean isEnterEnabled() {
		return true;
	}

	private void hideAdView() {
		if (AdPolicy.INSTANCE.shouldShowAd()) {
			AdDialog.Builder builder = new AdDialog.Builder(getActivity());
			builder.setExitButtonText(R.string.comm_cancel).show();
		} else {
			DiscoverActivity.start((BaseActivity) getActivity(), 11, pageTag);
		}
	}

	protected abstract int getRecEnterViewColorId();

	@Override
	protected void onDataLoaded(boolean canLoadMore, boolean isPull) {
		super.onDataLoaded(canLoadMore, isPull);
		refreshEnterView();
	}

	@Override
	protected void registerEventListeners() {
		super.registerEventListeners();
		// Listeners are registered only when ads should not show, so with ads on the header
		// changes only after data loads; the discover listener also requires that memory is not
		// low.
		if (isEnterEnabled() && !shouldShowAd()) {
			if (AdPolicy.INSTANCE.isNotLowMemory()) {
				getEventListenerProxy().register(DiscoverNotifier.getInstance(), new DiscoverNotifier.DiscoverListener() {
					@Override
					public void onDiscover() {
						DiscoverEnterFragment.this.refreshEnterView();
					}
				});
			}
			getEventListenerProxy().register(AppChangeNotifier.getInstance(), new AppChangeNotifier.AppChangeListener() {
				@Override
				public void onAppChanged(String recapp, boolean show) {
					DiscoverEnterFragment.this.refreshEnterView();
				}
			});
		}
	}

	protected void refreshEnterView() {
		synchronized (this) {
			boolean isDiscoverEnabled = !adapter.isEmpty();
			// Example: a non-empty list with no recommended app shows the header only if ads
			// should show, and an empty adapter always hides it.
			boolean isBannerShow = isDiscoverEnabled && (RecAppManager.getInstance().hasRecApp() || shouldShowAd());
			updateEnterView(isBannerShow);
		}
	}

	private void updateEnterView(boolean show) {
		if (show) {
			// The show event is logged on every refresh that shows the header, even if the header
			// item was never created.
			EventLogger.logEvent("admob_show_rec_enter");
		}
		if (enterListener != null) {
			if (show) {
				addHeaderItem(enterListener);
			} else {
				removeHeaderItem(enterListener);
			}
			// In grid layouts the list's top margin is set to zero while the header shows, and is
			// restored to the grid item margin when the header is removed.
			if (!isLinearLayout()) {
				int margin = show ? 0 : getGridItemMargin();
				setRecyclerViewMarginTop(margin);
			}
		}
	}
	
}
