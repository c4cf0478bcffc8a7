/*
 * Refreshes the fragment's data loader only while the fragment is resumed, and otherwise records
 * the request in needRefresh. The flag is set when the view is created and consumed by
 * refreshIfNeeded on resume, or on a hide or show while resumed. The teardown callbacks clear the
 * flag, and onDestroy also cancels and drops the loader.
 */
package com.brivanix.kuaiya.ws.component.fragment.refresh;

import android.os.Bundle;
import android.view.View;

import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.component.fragment.ui.BaseUiFragment;
import com.brivanix.kuaiya.ws.component.util.Logger;

public abstract class BaseRefreshFragment extends BaseUiFragment {
	protected WeakOwnerTask<?> refreshLoader;
	protected boolean needRefresh;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Setting the flag before onLoadData means a loader assigned there gets refreshed by the
		// onResume that follows view creation.
		needRefresh = true;
		onLoadData();
	}

	/**
	 * When resumed, this refreshes at once and leaves the flag alone. Otherwise it only marks the
	 * flag, so the next onResume performs the refresh.
	 */
	public void requestRefresh() {
		if (resumed) {
			if (refreshLoader != null) {
				refreshLoader.refresh();
			}
		} else {
			needRefresh = true;
		}
	}

	protected void onLoadData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		refreshIfNeeded();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (resumed) {
			refreshIfNeeded();
		}
	}

	protected void refreshIfNeeded() {
		if (needRefresh) {
			// The flag is cleared even when there is no loader, so later resumes do not refresh
			// again until a new request sets it.
			needRefresh = false;
			if (refreshLoader != null) {
				refreshLoader.refresh();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		needRefresh = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		needRefresh = false;
		Logger.log(refreshLoader);
		if (refreshLoader != null) {
			refreshLoader.cancel();
			refreshLoader = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		needRefresh = false;
	}

}
