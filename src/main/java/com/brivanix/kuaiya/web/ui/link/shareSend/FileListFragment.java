/*
 * Shows the files handed over by a share intent as a selectable list that is always in edit mode,
 * and sends the chosen files to connected devices. A FileListViewModel scoped to the host activity
 * reads the activity's intent and publishes the file list through LiveData, which feeds
 * updateList. When loading first finishes, every file is selected; the white bottom button toggles
 * select-all and the blue one sends. A send queues the files with UploadManager, animates them
 * toward a target view, clears the selection and sets BaseShareSendFragment.sendPending.
 */
package com.brivanix.kuaiya.web.ui.link.shareSend;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.FileListAdapter;
import com.brivanix.kuaiya.web.ui.send.upload.ListConfig;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.web.ui.send.upload.ViewFlyAnimator;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo;
import com.brivanix.kuaiya.ws.component.fragment.recycler.BaseRecyclerFragment;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;

import java.io.File;
import java.util.ArrayList;

public class FileListFragment extends BaseRecyclerFragment<File> {

    private FileListViewModel viewModel;

    /**
     * Guards the one-time select-all after the first load, so later loading changes keep the
     * user's selection.
     */
    private boolean resetDone;

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // Pads the list bottom by the edit-mode amount, since this fragment is always in edit mode
        // and makes its bottom bar visible.
        recyclerView.setPadding(0, 0, 0, getRecyclerViewPaddingBottomInEdit());
    }

    @Override
    protected void initBottomView() {
        super.initBottomView();
        // Button 1 toggles the selection and button 2 sends; updateBottomView uses these same
        // indexes to change their texts.
        bottomBar.setWhiteButton(1, R.string.comm_unselect_all);
        bottomBar.setBlueButton(2, R.string.comm_send);
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateBottomView() {
        super.updateBottomView();
        // Button 1 stays enabled even with nothing selected, and its label names the action the
        // next tap performs. The send label is a format string filled with the selected count, so
        // 3 selected files give the send text with 3 inserted.
        bottomBar.setEnabled(true, 1);
        bottomBar.setButtonText(1, adapter.isAllSelected() ? R.string.comm_unselect_all :
                R.string.comm_select_all);
        bottomBar.setButtonText(2, String.format(getString(R.string.linkandsend_send),
                adapter.getSelectedCount()));
    }

    @Override
    public void onWhiteButtonClick() {
        if (adapter.isAllSelected()) {
            adapter.clearSelection();
        } else {
            adapter.selectAll();
        }
        updateBottomView();
    }

    @Override
    public void onBlueButtonClick() {
        // With no connected device nothing is queued and a toast asks the user to link first. The
        // selected files are copied into a new list, and the selected positions are read for the
        // animation, before clearSelection empties the selection.
        if (ConnectionManager.getInstance().hasDevices()) {
            UploadManager.getInstance().sendFiles(new ArrayList<File>(adapter.getSelectedItems()), 0);

            ListConfig config = new ListConfig(getActivity(), recyclerView, getHeaderCount(),
                    com.omniashare.airpush.R.id.de, adapter.getSelectedPositions());
            ViewFlyAnimator.flyToTarget(config);
            adapter.clearSelection();
            updateBottomView();

            BaseShareSendFragment.sendPending = true;
        } else {
            ToastUtil.show(R.string.send_link_first);
        }
    }

    @Override
    protected boolean isAlwaysEditMode() {
        return true;
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        FileListAdapter adapter = new FileListAdapter(getActivity(), 0);
        adapter.setCheckMode(true);
        adapter.setCheckMode(false);
        // Child clicks with operation 0 or 1 are handled as a click on the row through
        // onRecyclerItemClick; any other operation is ignored.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener<File>() {
            @Override
            public void onItemChildClick(int operation, View view, int position, File data) {
                switch (operation) {
                    case 0:
                    case 1:
                        onRecyclerItemClick(position, data);
                        break;
                }

            }
        });
        return adapter;
    }

    @Override
    protected void initViewModel() {
        ViewModelInfo vmInfo = new ViewModelInfo();

        // The ViewModel is scoped to the activity, so the factory builds a FileListViewModel only
        // when the activity has none yet; later calls get the existing one back, though
        // handleShareIntent still runs on each call.
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> aClass) {
                return (T) new FileListViewModel(vmInfo);
            }
        }).get(FileListViewModel.class);

        viewModel.handleShareIntent(getActivity().getIntent());
        viewModel.getLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> files) {
                onListChanged(files);
            }

            private void onListChanged(ArrayList<File> files) {
                updateList(files);
            }
        });
    }

    @Override
    protected void onLoadingViewChanged(boolean visible) {
        super.onLoadingViewChanged(visible);
        // Selects every file the first time the loading view hides, then sets resetDone so that
        // later hides leave the selection alone.
        if (!visible && !resetDone) {
            adapter.selectAll();
            resetDone = true;
            updateBottomView();
        }
    }
}
