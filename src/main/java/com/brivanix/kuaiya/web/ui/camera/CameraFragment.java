/*
 * Shows a selectable list of image Files supplied by CameraViewModel's LiveData. Each per-item
 * menu choice and each bottom-bar batch action becomes a call on that view model. Selection is
 * always on: the adapter reports select mode as true and prepareLoad switches check mode on. Batch
 * actions that finish clear the selection and then call refreshActionBar and refreshState, so the
 * title's select-all button and the fragment state follow the adapter. Deletions change the
 * adapter only inside the view model's callback and then mark the list as needing a refresh.
 */
package com.brivanix.kuaiya.web.ui.camera;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.base.fragment.BottomAdFragment;
import com.brivanix.kuaiya.web.ui.base.photo.GlidePhotoLoader;
import com.brivanix.kuaiya.web.ui.send.upload.ListConfig;
import com.brivanix.kuaiya.web.ui.send.upload.ViewFlyAnimator;
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo;
import com.brivanix.kuaiya.ws.component.sharefile.ShareFileManager;
import com.brivanix.kuaiya.ws.component.sharefile.TransferRequest;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class CameraFragment extends BottomAdFragment {
    /**
     * Activity-scoped and set in initViewModel. loadData tolerates it still being null.
     */
    private CameraViewModel viewModel;

    @Override
    protected boolean hasBottomView() {
        return true;
    }

    @Override
    protected boolean shouldShowAllPreview() {
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isAdEnabled2() {
        return true;
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        // Reset every time the fragment is shown, so the new-photo flag is false once this list
        // has been seen.
        SettingPreferences.getInstance().setRemoteCameraHasNewPhoto(false);
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();
        titleView.setLeftButtonText(R.string.comm_more);
        titleView.setTitle(R.string.comm_remote_camera);
    }

    @Override
    protected void onMenuDelete(final Object item) {
        final File file = (File) item;
        confirmDelete(file);
    }

    @Override
    protected void onMenuSend(Object item) {
        File file = (File) item;
        sendFile(file);
    }

    @Override
    protected void onMenuShare(Object item) {
        File file = (File) item;
        shareFile(file);
    }

    /**
     * The QR share choice goes through deleteFile, which passes the file to viewModel.shareQrCode;
     * no file is removed on this path.
     */
    @Override
    protected void onMenuQrShare(Object item) {
        File file = (File) item;
        deleteFile(file);
    }

    @Override
    protected void onMenuDetail(Object item) {
        final File file = (File) item;
        openFile(file);
    }

    @Override
    protected ArrayList getMenuItems(Object item) {
        File file = (File) item;
        return buildMenuItems(file);
    }

    /**
     * The Bluetooth send choice goes through showDetail, which calls viewModel.shareByBluetooth.
     */
    @Override
    protected void onMenuBluetoothSend(Object item) {
        final File file = (File) item;
        showDetail(file);
    }

    @Override
    protected void refreshActionBar() {
        // With no items the select-all button is hidden. Otherwise it is shown, and checked only
        // when every item is selected.
        if (adapter.isEmpty()) {
            titleView.setRightButtonVisible(false);
        } else {
            titleView.setRightButtonVisible(true);
            titleView.setRightButtonChecked(adapter.isAllSelected());
        }
        titleView.updateRightButton();
    }

    @Override
    public void onBackClick() {
        finishActivity();
    }

    @Override
    public void onMenuClick() {
        // Toggles between selecting everything and selecting nothing, so a partial selection
        // becomes a full one.
        if (adapter.isAllSelected()) {
            adapter.clearSelection();
        } else {
            adapter.selectAll();
        }
        refreshActionBar();
        refreshState();
    }

    @Override
    protected void initBottomView() {
        bottomView.addItemView(1, 0);
        bottomView.addItemView(2, 1);
        bottomView.addItemView(3, 7);
        bottomView.addItemView(4, 14);
        ArrayList<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(2));
        list.add(Integer.valueOf(3));
        list.add(Integer.valueOf(15));
        bottomView.setMoreActionList(list);
    }

    /**
     * Shared tail of the batch actions. The selection is cleared first so that refreshActionBar and
     * refreshState see it empty.
     */
    private void clearSelectionAndRefresh() {
        adapter.clearSelection();
        refreshActionBar();
        refreshState();
    }

    @Override
    protected void onMultiSend() {
        // The fly animation and the clearing run only when the view model returns true. The
        // animation must come first because it reads the selected positions, which clearing would
        // empty.
        boolean nav = viewModel.sendImages((BaseActivity) getActivity(), adapter.getSelectedItems());
        if (nav) {
            flyPositionsToTarget();
            clearSelectionAndRefresh();
        }
    }

    private void flyPositionsToTarget() {
        // Builds the animation from the currently selected positions, offset by the header count,
        // aimed at the view with the given id.
        ListConfig config = new ListConfig(getActivity(), recyclerView, getHeaderCount(), com.omniashare.airpush.R.id.cx, adapter.getSelectedPositions());
        ViewFlyAnimator.flyToTarget(config);
    }

    private void sendSelected(File file) {
        // Same animation as flyPositionsToTarget, but for the single adapter position of this
        // file.
        ListConfig config = new ListConfig(getActivity(), recyclerView, getHeaderCount(), com.omniashare.airpush.R.id.cx, adapter.indexOfItem(file));
        ViewFlyAnimator.flyToTarget(config);
    }

    @Override
    protected void onMultiQrShare() {
        viewModel.shareQrCodes((BaseActivity) getActivity(), adapter.getSelectedItems());
        clearSelectionAndRefresh();
    }

    @Override
    protected void onMultiDelete() {
        // The adapter is left untouched unless the view model invokes this callback. When it does,
        // the selected items are removed, the title and state are refreshed, and the list is
        // marked as needing a refresh.
        viewModel.deleteImages((BaseActivity) getActivity(), adapter.getSelectedItems(), new Function0<Unit>() {
            @Override
            public Unit invoke() {
                adapter.removeSelected();
                refreshActionBar();
                refreshState();
                markNeedsRefresh();
                return null;
            }
        });
    }

    @Override
    protected void onMultiBluetoothSend() {
        viewModel.shareByBluetoothMultiple(getContext(), adapter.getSelectedItems());
        clearSelectionAndRefresh();
    }

    @Override
    protected void onMultiShare() {
        TransferRequest request = new TransferRequest();
        request.type = 1;
        // The selected files are copied into a new list, so later selection changes do not alter
        // the request.
        request.files = new ArrayList<>(adapter.getSelectedItems());
        viewModel.shareInfo(request, new ShareFileManager.Listener() {
            @Override
            public void onSuccess(String resultDir) {
                clearSelectionAndRefresh();
                EventLogger.logEvent("webphoto_multishare");
            }

            // On error the selection is kept and no event is logged.
            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    protected void onMultiGenerateGif() {
        // The selection is cleared only when the view model calls back.
        viewModel.createGif((BaseActivity) getActivity(), adapter.getSelectedItems(), new Function0<Unit>() {
            @Override
            public Unit invoke() {
                clearSelectionAndRefresh();
                return null;
            }
        });
    }

    @Override
    protected void initEmptyView() {
        super.initEmptyView();
        emptyView.setImage(R.drawable.img_camera_empty, 238, 76);
        emptyView.setTitle(R.string.webphoto_empty_title);
        emptyView.setDesc(R.string.webphoto_empty_desc);
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        // Select mode is fixed on. A selection toggle goes to toggleItemSelected and
        // resetSelectionIfNeeded, and a long press goes to onItemLongPress. onItemSelectionChanged
        // opens the preview at that position and logs an event.
        return new GlidePhotoLoader(getActivity()) {
            @Override
            protected void onItemSelectToggled(int position, File item, boolean isSelected) {
                toggleItemSelected(position, item);
                resetSelectionIfNeeded(isSelected);
            }

            @Override
            protected void onItemLongClick(int position, File item) {
                onItemLongPress(position);
            }

            @Override
            public void onItemSelectionChanged(int position, boolean isSelected) {
                showPreview(position);
                EventLogger.logEvent("webphoto_open");
            }

            @Override
            public boolean isSelectMode() {
                return true;
            }
        };
    }

    @Override
    protected void prepareLoad() {
        super.prepareLoad();
        // Check mode is switched on before each load, matching isSelectMode returning true.
        adapter.setCheckMode(true);
    }

    @Override
    protected void initViewModel() {
        final ViewModelInfo vmInfo = new ViewModelInfo();
        // The limit reaches CameraViewModel only when the factory runs. ViewModelProviders returns
        // the existing instance for this activity on later calls, so the factory runs once per
        // activity.
        vmInfo.limit = 500;
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new CameraViewModel(vmInfo);
            }
        }).get(CameraViewModel.class);

        // Observed with the fragment as lifecycle owner, so posted lists reach updateList only
        // while the fragment is at least started.
        viewModel.getLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> data) {
                updateList(data);
            }
        });
    }

    protected ArrayList<String> buildMenuItems(File file) {
        // Every file gets the same six actions; the argument is not consulted.
        final ArrayList<String> list = new ArrayList<>();
        list.add("send");
        list.add("qr_share");
        list.add("blue_tooth_send");
        list.add("share");
        list.add("delete");
        list.add("detail");
        return list;
    }

    protected void sendFile(File file) {
        // The fly animation for this file runs only when the view model returns true.
        boolean nav = viewModel.sendImage((BaseActivity) getActivity(), file);
        if (nav) {
            sendSelected(file);
        }
    }

    protected void deleteFile(File file) {
        viewModel.shareQrCode((BaseActivity) getActivity(), file);
    }

    protected void showDetail(File file) {
        viewModel.shareByBluetooth(getContext(), file);
    }

    protected void shareFile(File file) {
        viewModel.shareImage(file);
    }

    protected void openFile(File file) {
        viewModel.openImageDetail(getActivity(), file);
    }

    protected void confirmDelete(final File file) {
        viewModel.deleteImage((BaseActivity) getActivity(), file, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Runs only when the view model invokes it. It removes just this file and marks
                // the list as needing a refresh.
                adapter.removeItem(file);
                refreshActionBar();
                refreshState();
                markNeedsRefresh();
                return null;
            }
        });
    }

    @Override
    protected void loadData() {
        // requestRefresh is skipped while the view model has not been created yet.
        if (viewModel != null) {
            viewModel.requestRefresh();
        }
    }

    @Override
    protected int getRecEnterViewColorId() {
        return R.color.amber_700;
    }

    @Override
    public int getTitleLeftId() {
        return R.string.comm_remote_camera;
    }
}
