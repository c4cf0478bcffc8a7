/*
 * Shows the fixed list of document categories on the send screen and turns taps into launches of
 * SendMediaActivity, either for one category or for all documents. The row position is mapped to a
 * category code through SendDocumentFolderViewModel.folderTypes, the same table
 * SendDocumentFragment uses for its title. The extras written here are the ones that fragment
 * reads. The view model's refresh signal only triggers a redraw of the existing rows.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.document.folder;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo;
import com.brivanix.kuaiya.web.ui.send.media.file.BaseSendFolderFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.FileListAdapter;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;

import java.io.File;

public class SendDocumentFolderFragment extends BaseSendFolderFragment {
    @Override
    protected String getTitle() {
        return getString(R.string.comm_document);
    }

    @Override
    public void toggleSelectAll() {
        Intent intent = new Intent(getActivity(), SendMediaActivity.class);
        intent.putExtra("intent_data_send_pos", 4);
        intent.putExtra("intent_data_document_show_all", true);
        launchActivityForResult(intent, 12);
        EventLogger.logEvent("upload_document_see_all");
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {

        FileListAdapter adapter = (FileListAdapter) super.createAdapter();

        adapter.setOnItemChildClickListener(new OnItemChildClickListener<File>() {
            @Override
            public void onItemChildClick(int action, View view, int position, File data) {
                // Only action 1 is handled; other child actions on a row do nothing.
                switch (action) {
                    case 1:
                        // If typeAt or the launch throws, the exception is printed and the
                        // category is not marked visited, because markVisited runs only after
                        // launchActivityForResult returns.
                        try {
                            int type = SendDocumentFolderViewModel.folderTypes.typeAt(position);
                            Intent intent = new Intent(getActivity(), SendMediaActivity.class);
                            intent.putExtra("intent_data_send_pos", 4);
                            intent.putExtra("intent_data_document_type", type);
                            launchActivityForResult(intent, 11);
                            SendDocumentFolderViewModel.folderTypes.markVisited(type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        return adapter;
    }

    @Override
    protected void initViewModel() {
        // The category rows are fixed, so no list load is awaited behind a loading wheel.
        showLoadingView = false;
        final SendBaseVMInfo info = new SendBaseVMInfo();
        info.limit = 500;
        this.viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SendDocumentFolderViewModel(info);
            }
        }).get(SendDocumentFolderViewModel.class);
        ((SendDocumentFolderViewModel) viewModel).getRefreshLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onDataChanged(aBoolean);
            }

            // The Boolean is ignored; every change redraws all rows through notifyItemsChanged
            // rather than reloading them.
            public void onDataChanged(Boolean folderChanged) {
                adapter.notifyItemsChanged();
            }
        });
    }

    @Override
    protected boolean isSelectAllEnabled() {
        return false;
    }

    @Override
    protected boolean isEnterEnabled() {
        return false;
    }

    @Override
    public boolean isFooterEnabled() {
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }
}
