/*
 * Lists big files for the clean screen and lets the user pick a minimum size from a single-choice
 * dialog opened by tapping the path header. The chosen size lives in SendCleanBigViewModel.
 * applyFilterSize clears the list, shows loading and pushes the new size, and the resulting list
 * reaches the screen through the observer set up in initViewModel. The parent SendCleanTabFragment
 * supplies the title-tab listener and a storage size view, and is asked to refresh storage sizes
 * whenever file stats refresh.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.big;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo;
import com.brivanix.kuaiya.web.ui.send.media.file.clean.SendCleanTabFragment;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.singlechoice.SingleChoiceAdapter;
import com.brivanix.kuaiya.ws.component.dialog.singlechoice.SingleChoiceDialog;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabViewListener;

import java.io.File;
import java.util.ArrayList;

public class SendCleanBigFragment extends SendBigFragment {
	private TextView sizeTextView;
	private SingleChoiceDialog sizeDialog;
	private SingleChoiceAdapter sizeOptionAdapter;
	// Selectable minimum file sizes in bytes
	private final int[] filterSizeOptions = {
			10 * 1024 * 1024, 30 * 1024 * 1024, 50 * 1024 * 1024,
			100 * 1024 * 1024, 200 * 1024 * 1024, 500 * 1024 * 1024
	};

	@Override
	protected void initTitleTab() {
		super.initTitleTab();
		titleTabView.setLeftButtonText(R.string.comm_apk);
		titleTabView.setRightButtonText(R.string.comm_file_big);
		titleTabView.selectRightButton();
		// The parent fragment must implement TitleTabViewListener, or this cast throws
		// ClassCastException.
		titleTabView.setOnTitleTabViewListener((TitleTabViewListener) getParentFragment());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (titleTabView != null) {
			// Re-selects the big-file button on every visibility change, so the right button shows
			// selected when this tab is displayed again.
			titleTabView.selectRightButton();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		titleView.setCustomTitleView(titleTabView);
	}

	@Override
	protected void initPathHeader() {
		super.initPathHeader();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).
				inflate(R.layout.layout_send_clean_top, pathHeader, false);
		sizeTextView = (TextView) layout.findViewById(R.id.textview_filter_size);
		pathHeader.addView(layout);
		// The whole header opens the size dialog, not only the size text.
		pathHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSizeDialog();
			}
		});
	}

	private void showSizeDialog() {
		// The dialog and its adapter are built once and reused on later taps.
		if (sizeDialog == null) {
			SingleChoiceDialog.Builder builder = new SingleChoiceDialog.Builder(getActivity());
			builder.setTitle(R.string.send_clean_set_filter_size_dialog_title);
			builder.setNeutralButton(R.string.comm_sure, DialogButtonStyle.PRESS_BLUE, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The confirm button applies whichever row the adapter currently marks as
					// selected.
					applyFilterSize(sizeOptionAdapter.getSelectedPosition());
				}
			});
			builder.setAdapter(getSelectFilterSizeAdapter());
			sizeDialog = builder.show();
		} else {
			sizeDialog.show();
		}
		// Runs on every show, so the highlighted row reflects the filter currently in effect.
		getSelectFilterSizeAdapter().setSelectedPosition(getSelectFilterSizePosition());
	}

	public void applyFilterSize(int position) {
		// position must be 0 to 5, or this throws ArrayIndexOutOfBoundsException. Choosing the
		// size already in effect does nothing, so no reload happens.
		int size = filterSizeOptions[position];
		if (getFilterSize() != size) {
			// The old list is emptied first, so entries matched by the previous size are not shown
			// while the new list loads.
			clearList();
			showLoadingView();
			getViewModel().setFilterSize(size);
			updateSizeText();
		}
	}

	private SingleChoiceAdapter getSelectFilterSizeAdapter() {
		if (sizeOptionAdapter == null) {
			sizeOptionAdapter = new SingleChoiceAdapter(getActivity());

			ArrayList<String> options = new ArrayList<>(6);
			for (int filterSize : filterSizeOptions) {
				options.add(FileUtils.formatSize(filterSize));
			}

			sizeOptionAdapter.setData(options);
			sizeOptionAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
				@Override
				public void onItemClick(View view, final int position, String item) {
					// Tapping a row closes the dialog and applies the size after 50 ms, rather
					// than inside the click itself.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sizeDialog.dismiss();
							applyFilterSize(position);
						}
					}, 50L);
				}
			});
		}
		return sizeOptionAdapter;
	}

	private int getSelectFilterSizePosition() {
		int size = getFilterSize();
		// Maps a byte size back to its index in filterSizeOptions. For example, 100 * 1024 * 1024
		// gives 3, and any size not in the list falls back to 2, the 50 MB row.
		switch (size) {
			case 10 * 1024 * 1024:
				return 0;
			case 30 * 1024 * 1024:
				return 1;
			case 50 * 1024 * 1024:
				return 2;
			case 100 * 1024 * 1024:
				return 3;
			case 200 * 1024 * 1024:
				return 4;
			case 500 * 1024 * 1024:
				return 5;
			default:
				return 2;
		}
	}

	@Override
	protected boolean isRefreshEnabled() {
		return false;
	}

	@Override
	protected boolean isAdEnabled() {
		return false;
	}

	@Override
	protected boolean isSortEnabled() {
		return false;
	}

	@Override
	protected boolean isSearchEnabled() {
		return false;
	}

	@Override
	protected boolean isPullRefreshEnabled() {
		return true;
	}

	@Override
	protected boolean isEditEnabled() {
		return true;
	}

	@Override
	public boolean isFooterEnabled() {
		return true;
	}

	@Override
	protected int getRecyclerViewPaddingBottomInEdit() {
		return 0;
	}

	private void clearList() {
		adapter.setData(new ArrayList<File>());
		reloadList();
	}

	@Override
	protected void refreshFileStats() {
		super.refreshFileStats();
		EventLogger.logEvent("upload_clean_type", "bigfile");
		getSendCleanTabFragment().refreshSdcardSizes();
	}

	@Override
	protected void onDataLoaded(boolean loadNextOrRefresh, boolean status) {
		super.onDataLoaded(loadNextOrRefresh, status);
		refreshState();
	}

	@Override
	protected void addSdcardSizeView() {
		super.addSdcardSizeView();
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		// Uses the second of the parent's storage size views, so the parent's initTabs must have
		// built them first.
		View view = getSendCleanTabFragment().getCleanBigSdcardSizeLayout();
		topLayout.addView(view, params);
		topLayout.setVisibility(View.VISIBLE);
	}

	private SendCleanTabFragment getSendCleanTabFragment() {
		return (SendCleanTabFragment) getParentFragment();
	}

	private void updateSizeText() {
		sizeTextView.setText(FileUtils.formatSize(getFilterSize()));
	}

	private int getFilterSize() {
		return getViewModel().getFilterSize();
	}

	private SendCleanBigViewModel getViewModel() {
		return (SendCleanBigViewModel) viewModel;
	}

	@Override
	protected void initViewModel() {
		final SendBaseVMInfo params = new SendBaseVMInfo();
		params.limit = 500;
		viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
			@Override
			public <T extends ViewModel> T create(Class<T> modelClass) {
				return (T) new SendCleanBigViewModel(params);
			}
		}).get(SendCleanBigViewModel.class);
		((SendCleanBigViewModel) viewModel).getFileList().observe(this, new Observer<ArrayList<File>>() {
			@Override
			public void onChanged(ArrayList<File> files) {
				updateList(files);
			}
		});
		// Must run after viewModel is set, because the size text is read from it. It also needs
		// sizeTextView from initPathHeader.
		updateSizeText();
	}
}
