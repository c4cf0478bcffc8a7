/*
 * Lists APK files for sending. The list is backed by a SendApkViewModel scoped to this fragment,
 * and every list its LiveData publishes goes to updateList. The APK string names both the title
 * and the bottom delete tip, and the empty view shows APK-specific text.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.apk;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.SendFileFragment;

import java.io.File;
import java.util.ArrayList;

public class SendApkFragment extends SendFileFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.comm_apk);
    }

    @Override
    protected String getBottomDeleteTip() {
        return getString(R.string.comm_apk);
    }

    @Override
    public void showEmptyView() {
        showEmptyView(R.drawable.vc_file_apk,
                String.format(getString(R.string.comm_no_item), getString(R.string.comm_apk)),
                String.format(getString(R.string.send_empty_desc), getString(R.string.comm_apk)));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViewModel() {
        final SendApkVMInfo vmInfo = new SendApkVMInfo();
        // Loads up to 500 items. useAllApks is true only when the runtime class is exactly
        // SendUnusedApkFragment, not for any other subclass.
        vmInfo.limit = 500;
        vmInfo.sortType = sortType;
        vmInfo.selectedPaths = recordMediaList;
        vmInfo.useAllApks = getClass() == SendUnusedApkFragment.class;
        // The view model is scoped to this fragment, so each instance keeps its own.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SendApkViewModel(vmInfo);
            }
        }).get(SendApkViewModel.class);
        ((SendApkViewModel) viewModel).getLiveData().observe(this,
                new Observer<ArrayList<File>>() {
                    @Override
                    public void onChanged(ArrayList<File> arrayList) {
                        onFilesLoaded(arrayList);
                    }

                    public void onFilesLoaded(ArrayList<File> fileList) {
                        updateList(fileList);
                    }
                }
        );
    }

    @Override
    protected int getListFooterType() {
        // Footer type 5 and send position 6 are the codes this list passes to the base.
        return 5;
    }


    @Override
    protected int getSendPosForSend() {
        return 6;
    }

}
