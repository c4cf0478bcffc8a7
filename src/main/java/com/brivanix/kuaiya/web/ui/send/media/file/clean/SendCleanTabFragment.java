/*
 * Hosts the clean screen's two tabs, unused APKs on the left and big files on the right, with no
 * middle tab, and shows storage usage in both. initTabs inflates one storage view per child; each
 * child places its own copy, and both copies always get the same text. Refreshes come from
 * children calling refreshSdcardSizes, from EventSource events after a 1 s delay, and from
 * onResume. The RefreshHandler's onRefresh then starts SdcardSizeTask in the background, and its
 * result sets the text and visibility of both copies.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.clean;

import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.apk.SendUnusedApkFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.big.SendCleanBigFragment;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.fragment.FragmentUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.storage.StorageInfo;
import com.brivanix.kuaiya.ws.base.storage.StorageUtils;
import com.brivanix.kuaiya.ws.base.task.WeakAsyncTask;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.fragment.titletab.PreviewTitleTabFragment;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.source.EventSource;

import java.util.ArrayList;

public class SendCleanTabFragment extends PreviewTitleTabFragment {
	private ArrayList<FrameLayout> sdcardLayouts;
	private ArrayList<TextView> sdcardTexts;

	@Override
	protected BaseFragment createLeftFragment() {
		return new SendUnusedApkFragment();
	}

	@Override
	protected BaseFragment createRightFragment() {
		return new SendCleanBigFragment();
	}

	@Override
	protected BaseFragment createMiddleFragment() {
		return null;
	}

	@Override
	public void initTabs() {
		initSdcardLayouts();
	}

	// One sdcard size view for each of the two tabs
	private void initSdcardLayouts() {
		sdcardLayouts = new ArrayList<>();
		sdcardTexts = new ArrayList<>();
		// Index 0 goes to the unused APK tab and index 1 to the big-file tab, matching the two
		// getters below. A View can have only one parent, which is why each tab gets its own
		// inflation.
		for (int i = 0; i < 2; i++) {
			FrameLayout layout = (FrameLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.layout_sendclean_sdcard, null, false);
			TextView sizeText = (TextView) layout.findViewById(R.id.textview_sdcard_size);

			sdcardLayouts.add(layout);
			sdcardTexts.add(sizeText);
		}
	}

	public View getUnusedApkSdcardSizeLayout() {
		return sdcardLayouts.get(0);
	}

	public View getCleanBigSdcardSizeLayout() {
		return sdcardLayouts.get(1);
	}

	public void refreshSdcardSizes() {
		requestRefresh();
	}

	@Override
	public void createHandler() {
		refreshLoader = new RefreshHandler(this, 2000);
	}

	@Override
	protected void registerEventListeners() {
		super.registerEventListeners();
		getEventListenerProxy().register(EventSource.getInstance(), new EventSource.Listener() {
			@Override
			public void onEvent(String eventType, boolean fromUser) {
				refreshLoader.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestRefresh();
					}
				}, 1000L);
			}
		});
	}

	@Override
	public void onResume() {
		// Set before calling super.onResume, so the flag is already true when the base class's
		// resume handling runs.
		needRefresh = true;
		super.onResume();
	}

	private void loadSdcardSizes() {
		try {
			// Any Exception or Error from starting the task, such as a rejected execution, is only
			// logged, and the last shown sizes stay in place.
			new SdcardSizeTask(this).executeOnExecutor(TaskExecutor.getInstance().getExecutor(), new Void[0]);
		} catch (final Exception | Error e) {
			e.printStackTrace();
		}
	}

	private static class SdcardSizeTask extends WeakAsyncTask {
		private SdcardSizeTask(SendCleanTabFragment fragment) {
			super(fragment);
		}

		protected SparseArray<String> computeSdcardSizes(final Void... params) {
			// Returns null when the fragment is no longer usable, which onSizesLoaded treats as
			// nothing to show.
			if (FragmentUtils.isUnavailable((Fragment) getReference())) {
				return null;
			}

			ArrayList<StorageInfo> storages = StorageUtils.getInstance().getStorageList();
			int size = storages.size();
			SparseArray<String> sizes = new SparseArray<>(size);
			for (int i = 0; i < size; i++) {
				try {
					StorageInfo storageInfo = storages.get(i);

					long[] totalAndAvailableInByte = StorageUtils.getSpaceInfo(storageInfo.path);
					String total = FileUtils.formatSize(totalAndAvailableInByte[0]);
					String available = FileUtils.formatSize(totalAndAvailableInByte[1]);

					// With two storages, label them as inner and outer
					String prefix = "";
					// Labels are added only for exactly two storages; with one storage, or three
					// or more, the texts have no label.
					if (size == 2) {
						prefix = i == 0
								? ResourcesUtil.getString(R.string.comm_sdcard_inner) + "  "
								: ResourcesUtil.getString(R.string.comm_sdcard_outer) + "  ";
					}
					String text = prefix + String.format(ResourcesUtil.getString(R.string.comm_sdcard_size_info_available), available, total);
					sizes.put(i, text);

				} catch (final Exception e) {
					e.printStackTrace();
					// A failure stops the loop but keeps earlier entries, so keys stay contiguous
					// from 0 and onSizesLoaded can read keys 0 and 1 directly.
					break;
				}
			}
			return sizes;
		}

		@Override
		protected void onResult(Object o) {
			onSizesLoaded((SparseArray<String>) o);
		}

		protected void onSizesLoaded(final SparseArray<String> sizes) {
			SendCleanTabFragment fragment = (SendCleanTabFragment) getReference();
			if (sizes == null || fragment == null) {
				return;
			}
			if (sizes.size() != 0) {
				fragment.setSdcardVisible(true);
				// Two or more entries show the first two on separate lines, for two storages the
				// inner one then the outer one; entries past index 1 are not shown. With no
				// entries, both views are hidden.
				fragment.setSdcardSize(sizes.size() > 1 ? sizes.get(0) + "\n" + sizes.get(1) : (sizes.get(0)));
			} else {
				fragment.setSdcardVisible(false);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return computeSdcardSizes((Void[]) params);
		}
	}

	private static class RefreshHandler extends WeakOwnerTask<SendCleanTabFragment> {
		RefreshHandler(SendCleanTabFragment fragment, int duration) {
			super(fragment, duration);
		}

		private boolean isFragmentGone(SendCleanTabFragment fragment) {
			// destroyed is checked as well, so a fragment past destruction does not start a new
			// load.
			return fragment == null || fragment.destroyed;
		}

		@Override
		public void onRefresh() {
			SendCleanTabFragment fragment = getOwner();
			if (!isFragmentGone(fragment)) {
				fragment.loadSdcardSizes();
			}
		}
	}

	private void setSdcardVisible(final boolean visible) {
		// The null and empty guards cover calls made before initTabs has built the lists.
		if (sdcardLayouts != null && sdcardLayouts.size() > 0) {
			for (FrameLayout layout : sdcardLayouts) {
				layout.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	private void setSdcardSize(String size) {
		if (sdcardTexts != null && sdcardTexts.size() > 0) {
			for (final TextView textView : sdcardTexts) {
				textView.setText(size);
			}
		}
	}
}
