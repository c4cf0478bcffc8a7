/*
 * Shows the list of archive files on the left tab of the zip screen and, when the activity was
 * opened with a view action, works with the archive named by the intent data. readIntentExtras
 * captures that path, initDefault then unzips it, and the first data load scrolls the list to it
 * once, guarded by positionRestored. The list comes from a SendZipViewModel whose live data feeds
 * updateList. When an unzip finishes, the output path goes to the parent SendZipTabFragment, which
 * switches to the unzipped tab.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.zip;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo;
import com.brivanix.kuaiya.web.ui.send.media.file.zip.base.SendZipBaseFragment;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.file.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class SendZipFragment extends SendZipBaseFragment {

    /**
     * Archive path resolved from the launching intent's data; stays null when the action is not a
     * view action or resolving the path throws.
     */
    private String intentPath;

    /**
     * Set after the first scroll to the intent file, so later loads such as refreshes don't jump
     * back to it.
     */
    private boolean positionRestored;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        // Any exception or error here is printed and swallowed, leaving intentPath unset, so the
        // unzip and scroll steps do nothing.
        try {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = activity.getIntent();
                if (AppSettingsUtil.matchesAction(intent, Intent.ACTION_VIEW)) {
                    intentPath = FileUtils.getPath(intent.getData());
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initDefault() {
        super.initDefault();
        unzipIntentFile();
    }

    /**
     * Unzips the archive named by the launching intent, once the views and the view model exist.
     * This happens only when the path is non-empty and the file still exists; otherwise nothing
     * happens.
     */
    private void unzipIntentFile() {
        if (!TextUtils.isEmpty(intentPath)) {
            File file = new File(intentPath);
            if (file.exists()) {
                unzip(file);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the archive button selected whenever the fragment is shown or hidden.
        titleTabView.selectLeftButton();
    }

    @Override
    protected void initTitleTab() {
        super.initTitleTab();
        titleTabView.selectLeftButton();
    }

    @Override
    protected void onUnzipFinished(boolean success, File file, String path) {
        // Passes the output path to the parent tab fragment, which tags it in the unzipped list,
        // marks that list for refresh and switches to it. With no parent nothing happens, and the
        // cast requires the parent to be a SendZipTabFragment.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            SendZipTabFragment tabFragment = (SendZipTabFragment) parentFragment;
            tabFragment.onUnzipSuccess(path);
        }
    }

    @Override
    protected String getBottomDeleteTip() {
        return getString(R.string.comm_archive);
    }
    @Override
    protected void initEmptyView() {
        // Both texts put the archive label into format strings, so the empty view names archives
        // in its title and description.
        showEmptyView(R.drawable.vc_file_zip,
                String.format(getString(R.string.comm_no_item), getString(R.string.comm_archive)),
                String.format(getString(R.string.send_empty_desc), getString(R.string.comm_archive)));
    }

    @Override
    protected void onDataLoaded(boolean z, boolean z1) {
        // Runs before super.onDataLoaded so the scroll target set here is already in place when
        // the base class handles the new list.
        scrollToIntentFile();
        super.onDataLoaded(z, z1);
    }

    private void scrollToIntentFile() {
        try {
            // Only the first load with a non-empty intent path sets the target; scrollPosition is
            // the adapter index of that file.
            if (!TextUtils.isEmpty(intentPath) && !positionRestored) {
                needScrollToPosition = true;
                scrollPosition = adapter.indexOfItem(new File(intentPath));
                positionRestored = true;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getListFooterType() {
        return 7;
    }

    @Override
    protected void initViewModel() {
        // The view model is set up with a 500-item limit, the recorded selection paths and the
        // current sort type.
        final SendBaseVMInfo info = new SendBaseVMInfo();
        info.limit = 500;
        info.selectedPaths = recordMediaList;
        info.sortType = sortType;

        // The factory runs only when no SendZipViewModel exists yet for this fragment; otherwise
        // ViewModelProviders returns the existing one and this info is not applied.
        viewModel =
                ViewModelProviders.of(SendZipFragment.this, new ViewModelProvider.Factory() {
                    @Override
                    public <T extends ViewModel> T create(Class<T> modelClass) {
                        //noinspection unchecked
                        return (T) new SendZipViewModel(info);
                    }
                }).get(SendZipViewModel.class);
        ((SendZipViewModel) viewModel).getLiveData().observe(this, new Observer<ArrayList<File>>() {
            // Each list posted by the live data replaces the shown items through updateList, and
            // observation follows this fragment's lifecycle.
            @Override
            public void onChanged(@Nullable ArrayList<File> files) {
                onFilesLoaded(files);
            }

            public void onFilesLoaded(ArrayList<File> files) {
                updateList(files);
            }
        });
    }

}
