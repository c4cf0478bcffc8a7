/*
 * Lists videos for sending in one of four modes chosen by intent extras: a single folder, the
 * other-videos group, all videos, or the default list. readIntentExtras sets the mode fields and
 * the title methods read them. initViewModel copies folderPath and showOtherVideos into the config
 * of an activity-scoped view model, whose file lists go to updateList.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.video;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.text.TextUtils;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.SendFileFragment;

import java.io.File;
import java.util.ArrayList;

public class SendVideoFragment extends SendFileFragment {

    private String folderPath;
    private boolean showOtherVideos;
    private boolean hasFolderPath;

    private boolean showAll;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                folderPath = intent.getStringExtra("intent_data_video_folder_path");
                // TextUtils.isEmpty treats null and an empty string alike, so a missing or blank
                // path leaves hasFolderPath false and the folder mode off.
                hasFolderPath = !TextUtils.isEmpty(folderPath);
                showAll = intent.getBooleanExtra("intent_data_video_show_all", false);
                showOtherVideos = intent.getBooleanExtra("intent_data_video_show_other", false);
            }
        }
    }

    @Override
    protected String getTitleLeft() {
        // In a folder or the other-videos group the left title names the parent video list; in
        // show-all mode it reads as back.
        if (hasFolderPath || showOtherVideos) {
            return getString(R.string.comm_video);
        }
        if (showAll) {
            return getString(R.string.comm_back);
        }
        return super.getTitleLeft();
    }

    @Override
    protected boolean isTitleShown() {
        return !showAll;
    }

    @Override
    protected String getTitle() {
        // Checks run in the order folder, show-all, other-videos, so a folder path wins when
        // several extras are set. For example, the path /storage/emulated/0/DCIM/Camera gives the
        // title Camera.
        if (hasFolderPath) {
            return new File(folderPath).getName();
        }
        if (showAll) {
            return getString(R.string.comm_all);
        }
        if (showOtherVideos) {
            return getString(R.string.comm_other_video);
        }
        return getString(R.string.comm_video);
    }

    @Override
    protected String getBottomDeleteTip() {
        return getString(R.string.comm_video);
    }

    @Override
    public void showEmptyView() {
        showEmptyView(R.drawable.vc_file_video, String.format(getString(R.string.comm_no_item), getString(R.string.comm_video)),
                String.format(getString(R.string.send_empty_desc), getString(R.string.comm_video)));
    }

    @Override
    protected void initViewModel() {
        final SendVideoConfig config = new SendVideoConfig();
        config.application = getActivity().getApplication();
        config.limit = 500;
        config.selectedPaths = recordMediaList;
        config.folderPath = folderPath;
        config.showOther = showOtherVideos;
        config.sortType = sortType;
        // Only the first call in an activity runs the factory; later calls return the existing
        // SendVideoViewModel, built from the first config.
        this.viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SendVideoViewModel(config);
            }
        }).get(SendVideoViewModel.class);
        ((SendVideoViewModel) viewModel).getFilesLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> files) {
                updateList(files);
            }
        });
    }

    @Override
    protected int getListFooterType() {
        return 4;
    }
}
