/*
 * Lists installed apps for sending in a four-column selectable grid, fed by a SendAppViewModel
 * whose LiveData list is pushed into the base fragment through updateList. Single-app actions
 * arrive as onMenu callbacks that cast the item to AppInfo and forward to a helper: launch,
 * upload, QR share, Bluetooth, system share, uninstall or detail dialog. Multi-selection actions
 * work on adapter.getSelectedItems(). A floating button shows only while nothing is selected, and
 * is revealed with a delayed two-step effect run by FragmentHandler when ads are on, a recommended
 * app exists, or an app-change or discover event fires; its click opens an ad dialog or
 * DiscoverActivity.
 */
package com.brivanix.kuaiya.web.ui.send.media.app;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Message;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.ui.discover.DiscoverActivity;
import com.brivanix.kuaiya.web.ui.discover.DiscoverNotifier;
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity;
import com.brivanix.kuaiya.web.ui.send.media.base.SendBaseVMInfo;
import com.brivanix.kuaiya.web.ui.send.media.base.SendMediaFragment;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.web.ui.view.admob.dialog.AdDialog;
import com.brivanix.kuaiya.ws.base.anim.AnimationUtils;
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.fragment.FragmentUtils;
import com.brivanix.kuaiya.ws.base.thread.handler.WeakHandler;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener;
import com.brivanix.kuaiya.ws.component.analytics.AnalyticsSwitch;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.app.AppChangeNotifier;
import com.brivanix.kuaiya.ws.component.app.AppInfo;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.recapp.RecAppManager;
import com.brivanix.kuaiya.ws.component.sharefile.ShareFileManager;
import com.brivanix.kuaiya.ws.component.sharefile.TransferRequest;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.QrShareFile;

import java.io.File;
import java.util.ArrayList;

public class SendAppFragment extends SendMediaFragment {

    /**
     * Replaced by a new instance on each reveal, and carries the two delayed effect messages.
     */
    private FragmentHandler handler;

    /**
     * Binds to the fragment through WeakHandler. handleMessage fetches the owner with getOwner and
     * drops the message when FragmentUtils.isUnavailable reports it, so a delayed effect that
     * arrives after the fragment is gone does nothing.
     */
    private static class FragmentHandler extends WeakHandler<SendAppFragment> {
        FragmentHandler(SendAppFragment referent) {
            super(referent);
        }

        @Override
        public void handleMessage(Message msg) {
            SendAppFragment object = getOwner();
            if (FragmentUtils.isUnavailable(object)) {
                return;
            }
            // 1 and 2 are SHOW_EFFECT_START and SHOW_EFFECT_END, both sent from revealFloatingButton.
            if (msg.what == 1) {
                // First step, 250 ms after the reveal, calls showFloatingButton on a button whose
                // visibility is already set.
                object.showFloatingButton();
            } else if (msg.what == 2) {
                // Second step, 1500 ms after the reveal, runs AnimationUtils.shake on the button.
                AnimationUtils.shake(object.floatingButton, 3);
            }
        }
    }

    /**
     * Each onMenu override casts the untyped item to AppInfo, matching the AppInfo items held by
     * this fragment's adapter.
     */
    @Override
    protected void onMenuDetail(Object item) {
        showDetailDialog((AppInfo) item);
    }

    @Override
    protected void onMenuBluetoothSend(Object item) {
        bluetoothSendApp((AppInfo) item);
    }

    @Override
    protected void onMenuShare(Object item) {
        shareApp((AppInfo) item);
    }

    @Override
    protected void onMenuQrShare(Object item) {
        qrShareApp((AppInfo) item);
    }

    @Override
    protected void onMenuSend(Object item) {
        uploadApp((AppInfo) item);
    }

    @Override
    protected ArrayList getMenuItems(Object item) {
        return getAppMenuList((AppInfo) item);
    }

    @Override
    protected void onMenuOpen(Object item) {
        openApp((AppInfo) item);
    }

    @Override
    protected void onMenuUninstall(Object item) {
        uninstallApp((AppInfo) item);
    }

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();

        // An app-change event re-reveals the button only while RecAppManager still has a
        // recommended app. Sticky and non-sticky events are treated the same.
        getEventListenerProxy().register(AppChangeNotifier.getInstance(), new AppChangeNotifier.AppChangeListener() {
            @Override
            public void onAppChanged(String action, boolean isSticky) {
                if (RecAppManager.getInstance().hasRecApp()) {
                    revealFloatingButton();
                }
            }
        });

        // The discover listener is registered only when this switch is on, and it reveals the
        // button with no further check.
        if (AnalyticsSwitch.isDiscoverEnabled()) {
            getEventListenerProxy().register(DiscoverNotifier.getInstance(), new DiscoverNotifier.DiscoverListener() {
                @Override
                public void onDiscover() {
                    revealFloatingButton();
                }
            });
        }
    }

    @Override
    protected void initFloatingButton() {
        super.initFloatingButton();

        // Styles the button once. It stays hidden until revealFloatingButton, which runs here only
        // when an ad may be shown or a recommended app exists.
        floatingButton.setIconBg(R.drawable.fab_sendapp_rec_bg);
        floatingButton.setIconPaddingDp(10);
        floatingButton.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_android, R.color.white));
        floatingButton.setIconSizeDp(60);
        setFabHorizontalBottom(8);

        if (AdPolicy.shouldShowAd() || RecAppManager.getInstance().hasRecApp()) {
            revealFloatingButton();
        }
    }

    @Override
    protected void onFloatingButtonClick() {
        // Ads are checked first. Otherwise the discover screen is launched with 12 and this class
        // name as source.
        if (AdPolicy.shouldShowAd()) {
            new AdDialog.Builder(getActivity())
                    .setExitButtonText(R.string.comm_cancel)
                    .show();
        } else {
            DiscoverActivity.start((BaseActivity) getActivity(), 12, "SendAppFragment");
        }
    }

    private void revealFloatingButton() {
        // if it is visible, do not run the below progress
        if (floatingButton.getVisibility() == View.VISIBLE) {
            return;
        }

        floatingButton.setVisibility(View.VISIBLE);
        // A fresh handler is created per reveal. Because of the early return above, this happens
        // only on a hidden-to-visible change: if initFloatingButton reveals the button and an
        // app-change event follows, the second call returns at once.
        handler = new FragmentHandler(this);
        handler.sendEmptyMessageDelayed(SHOW_EFFECT_START, 250);
        handler.sendEmptyMessageDelayed(SHOW_EFFECT_END, 1500);

        // Must follow the visibility change, because getRecyclerViewPaddingBottomInNormal returns
        // 40 dp only while the button is visible.
        updateRecyclerViewPadding();
    }

    private static final int SHOW_EFFECT_START = 1;
    private static final int SHOW_EFFECT_END = 2;

    @Override
    protected int getRecyclerViewPaddingBottomInNormal() {
        // Gives 40 dp of bottom padding while the floating button is visible and 0 while it is
        // hidden.
        return floatingButton.getVisibility() == View.VISIBLE ? DimensionUtil.dpToPx(40) : 0;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.comm_app);
    }

    @Override
    protected void updateBottomView() {
        super.updateBottomView();
        updateFloatingButton();
    }

    private void updateFloatingButton() {
        // Runs after each base bottom-view update. With no selection the button is shown; with one
        // or more selected items it is hidden.
        if (adapter.getSelectedCount() == 0) {
            showFloatingButton();
        } else {
            hideFloatingButton();
        }
    }

    protected ArrayList<String> getAppMenuList(AppInfo appInfo) {
        // The item is not consulted, so every app gets these same seven keys in this order.
        ArrayList<String> menuList = new ArrayList<>();
        menuList.add("open");
        menuList.add("send");
        menuList.add("qr_share");
        menuList.add("blue_tooth_send");
        menuList.add("share");
        menuList.add("uninstall");
        menuList.add("detail");
        return menuList;
    }

    protected void openApp(AppInfo info) {
        // Launches by the path field, whereas uninstallApp works by packageName.
        com.brivanix.kuaiya.ws.base.app.AppInfo.launch(info.path);
        EventLogger.logEvent("upload_look");
    }

    protected void shareApp(AppInfo info) {
        // Type 4 is the same value that onMultiShare puts in TransferRequest.type.
        AppSettingsUtil.shareFile(4, new File(info.path));
        EventLogger.logEvent("upload_single_share");
    }

    protected void uploadApp(AppInfo info) {

        // When ensureConnected returns true, the method ends here with nothing queued and no
        // effect shown.
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }

        UploadManager.getInstance().sendApp(info);

        // Animates from the app's position as found by adapter.indexOfItem.
        showSendEffect(adapter.indexOfItem(info));
    }

    protected void qrShareApp(AppInfo info) {
        QrShareFile file = new QrShareFile();
        // mIsApp marks the entry as an app for the QR share screen. A single app uses mPath, not
        // mPathList.
        file.mIsApp = true;
        file.mPath = info.path;

        QrShareActivity.Companion.startWithShareFile((BaseActivity) getActivity(), file);

        EventLogger.logEvent("send_menu_qr_share");
    }

    protected void bluetoothSendApp(AppInfo info) {
        BluetoothSender.sendFile(getContext(), info.path);
        EventLogger.logEvent("upload_bluetooth");
    }


    protected void uninstallApp(AppInfo info) {
        com.brivanix.kuaiya.ws.base.app.AppInfo.uninstall(info.packageName);
        EventLogger.logEvent("upload_single_delete");
    }

    protected void showDetailDialog(AppInfo item) {
        MessageDialog.MessageDialogBuilder b = new MessageDialog.MessageDialogBuilder(getActivity());
        b.setTitle(R.string.comm_detail);
        b.setMessage(buildDetailText(item));
        b.setPositiveButton(R.string.comm_sure, DialogButtonStyle.PRESS_BLUE, null);
        b.show();

        EventLogger.logEvent("upload_detail");
    }

    private String buildDetailText(AppInfo item) {
        // Builds four label-value pairs, each label from a string resource, separated by blank
        // lines. The size is formatted by FileUtils.formatSize and has no trailing newline.
        String detail = "";
        detail = detail.concat(ResourcesUtil.getString(R.string.detail_dialog_name));
        detail = detail.concat(item.name).concat("\n\n");
        detail = detail.concat(ResourcesUtil.getString(R.string.detail_dialog_pkgname));
        detail = detail.concat(item.packageName).concat("\n\n");
        detail = detail.concat(ResourcesUtil.getString(R.string.detail_dialog_version_name));
        detail = detail.concat(item.versionName).concat("\n\n");
        detail = detail.concat(ResourcesUtil.getString(R.string.detail_dialog_size));
        detail = detail.concat(FileUtils.formatSize(item.size));
        return detail;
    }

    @Override
    protected void initBottomView() {
        bottomView.addItemView(1, 0);
        bottomView.addItemView(2, 1);
        bottomView.addItemView(3, 14);
        bottomView.setMoreActionList(getMoreActionList());
    }

    @Override
    protected void onMultiSend() {

        // Uses the same connection gate as uploadApp. Only when it passes are all selected apps
        // queued, the send animation played and the selection reset with a refresh.
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }

        UploadManager.getInstance().sendApps(adapter.getSelectedItems());
        startSendAnim();
        resetAndRefresh();
    }

    @Override
    protected void onMultiQrShare() {
        QrShareFile file = new QrShareFile();
        file.mIsApp = true;
        ArrayList<AppInfo> recordMediaList = adapter.getSelectedItems();
        // Exactly one selection fills mPath; any other count fills mPathList, so an empty
        // selection yields an empty list and leaves mPath unset.
        if (recordMediaList.size() == 1) {
            file.mPath = recordMediaList.get(0).path;
        } else {
            ArrayList<String> filepathArrayList = new ArrayList<>();
            for (AppInfo temp : recordMediaList) {
                filepathArrayList.add(temp.path);
            }
            file.mPathList = filepathArrayList;
        }

        QrShareActivity.Companion.startWithShareFile((BaseActivity) getActivity(), file);
        showAdView();
    }

    @Override
    protected void onMultiBluetoothSend() {
        // Sends the selected apps as Files from getSelectFileList, then hides the ad view, whereas
        // the multi QR share path shows it.
        BluetoothSender.sendFiles(getContext(), getSelectFileList());
        hideAdView();
    }

    @Override
    protected void onMultiShare() {
        // The files go through viewModel.shareInfo first. shareFiles runs only from onSuccess, and
        // onError takes no action.
        TransferRequest request = new TransferRequest();
        request.type = 4;
        request.files = getSelectFileList();
        viewModel.shareInfo(request, new ShareFileManager.Listener() {
            @Override
            public void onSuccess(String resultDir) {
                shareFiles();
            }

            @Override
            public void onError(String err) {
            }
        });
    }

    /**
     * Maps the current selection, in the order getSelectedItems returns it, to File objects built
     * from each AppInfo path.
     */
    private ArrayList<File> getSelectFileList() {
        ArrayList<File> fileArrayList = new ArrayList<>();
        ArrayList<AppInfo> recordMediaList = adapter.getSelectedItems();
        for (AppInfo temp : recordMediaList) {
            fileArrayList.add(new File(temp.path));
        }
        return fileArrayList;
    }

    @Override
    protected void initEmptyView() {
        // Both strings fill their placeholder with the localized app label.
        showEmptyView(R.drawable.vc_file_app, String.format(getString(R.string.comm_no_item), getString(R.string.comm_app)),
                String.format(getString(R.string.send_empty_desc), getString(R.string.comm_app)));
    }

    @Override
    protected SelectableAdapter<AppInfo> createAdapter() {
        AppAdapter appAdapter = new AppAdapter(getActivity());
        // Check mode is on. A child click with viewId 1 opens the menu for that position, 2
        // toggles selection, and other ids are ignored.
        appAdapter.setCheckMode(true);
        appAdapter.setOnItemChildClickListener(new OnItemChildClickListener<AppInfo>() {
            @Override
            public void onItemChildClick(int viewId, View viewSource, int position, AppInfo item) {
                switch (viewId) {
                    case 1:
                        showMenu(position);
                        break;
                    case 2:
                        toggleItemSelected(position, item);
                        break;
                }
            }
        });
        return appAdapter;
    }

    @Override
    protected void initViewModel() {
        SendBaseVMInfo vmInfo = new SendBaseVMInfo();
        // Passes the base's recordMediaList reference into the view model info.
        vmInfo.selectedPaths = recordMediaList;

        // ViewModelProviders.of scopes the model to the activity, so this factory runs only when
        // the activity has no SendAppViewModel yet. Otherwise the existing model and the vmInfo it
        // was built with are reused.
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                //noinspection unchecked
                return (T) new SendAppViewModel(vmInfo);
            }
        }).get(SendAppViewModel.class);

        ((SendAppViewModel) viewModel).getLiveData().observe(SendAppFragment.this, new Observer<ArrayList<AppInfo>>() {

            @Override
            public void onChanged(ArrayList<AppInfo> list) {
                updateList(list);
            }

            public void updateList(ArrayList<AppInfo> list) {
                // The qualified call is required: an unqualified updateList would resolve to this
                // observer method itself and recurse.
                SendAppFragment.this.updateList(list);
            }
        });
    }

    @Override
    protected int getSendEffectAnimViewId() {
        return com.omniashare.airpush.R.id.cx;
    }

    @Override
    protected boolean hasFloatingButton() {
        // Required for the floating button that initFloatingButton styles and revealFloatingButton
        // reveals.
        return true;
    }

    @Override
    protected int getSpanCount() {
        // Four columns, while sorting, item entry, both ad slots and load-more are all turned off
        // below.
        return 4;
    }

    @Override
    protected boolean isSortEnabled() {
        return false;
    }

    @Override
    protected boolean isEnterEnabled() {
        return false;
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    @Override
    protected boolean isAdEnabled2() {
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

}
