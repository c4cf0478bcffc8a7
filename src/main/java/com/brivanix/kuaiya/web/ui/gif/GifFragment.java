/*
 * Shows the GIF files supplied by an activity-scoped GifViewModel in a selectable list. The user
 * can act on one file from its long-press menu or on a selection from the bottom bar: send, QR
 * share, Bluetooth, system share and delete. Data flows from the view model's live data into
 * updateList, and onResume, loadData and a successful return from CreateGifActivity trigger
 * refreshes. Deletes run on the TaskExecutor pool and update the adapter on the main thread. The
 * intent flags read in readIntentExtras drive initTitleView and initFloatingButton, so they must
 * be read before those run.
 */
package com.brivanix.kuaiya.web.ui.gif;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.base.fragment.BottomAdFragment;
import com.brivanix.kuaiya.web.ui.base.photo.GlidePhotoLoader;
import com.brivanix.kuaiya.web.ui.gif.createGif.CreateGifActivity;
import com.brivanix.kuaiya.web.ui.qrshare.QrShareActivity;
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport;
import com.brivanix.kuaiya.web.ui.send.upload.ListConfig;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.web.ui.send.upload.ViewFlyAnimator;
import com.brivanix.kuaiya.ws.base.anim.AnimationUtils;
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo;
import com.brivanix.kuaiya.ws.component.dialog.FileDetailDialog;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.sharefile.TransferRequest;
import com.brivanix.kuaiya.ws.component.sharefile.ShareFileManager;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.view.textfooterview.TextFooterUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class GifFragment extends BottomAdFragment {
    private GifViewModel viewModel;
    /**
     * Defaults to true when the extra is missing; when false, the floating button is not made
     * visible here and this class never shows or hides the create hint.
     */
    private boolean enableCreateGif;
    /**
     * Defaults to false; chooses between the two left-button labels and toggles the left arrow
     * icon in initTitleView.
     */
    private boolean showLeftArrow;

    @Override
    public void readIntentExtras() {
        // The null check guards only the intent; getActivity() itself must be attached when this
        // runs.
        Intent extras = getActivity().getIntent();
        if (extras != null) {
            enableCreateGif = extras.getBooleanExtra("intent_data_enable_create_gif", true);
            showLeftArrow = extras.getBooleanExtra("intent_data_show_left_arrow", false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on every hidden-state change in either direction, re-selecting the right tab
        // whenever the title tab view exists.
        if (titleTabView != null) titleTabView.selectRightButton();
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();
        if (showLeftArrow) {
            titleView.setLeftButtonText(R.string.comm_mine);
        } else {
            titleView.setLeftButtonText(R.string.comm_back);
        }
        titleView.setLeftIconVisible(showLeftArrow);
        titleView.setTitle(R.string.comm_gif);
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        if (enableCreateGif) {
            hideCreateGifHint();
        }
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
        if (enableCreateGif) {
            showCreateGifHint();
        }
    }

    @Override
    public String getFooterText() {
        // Footer text is derived by TextFooterUtil from the adapter's current item count, so it
        // tracks additions and deletions.
        return TextFooterUtil.getText(8, adapter.getDataCount());
    }

    @Override
    protected void initBottomView() {
        // Builds the bottom action bar from fixed integer pairs; the overflow list repeats the
        // first values of the second and third entries, 2 and 3.
        bottomView.addItemView(1, 0);
        bottomView.addItemView(2, 1);
        bottomView.addItemView(3, 7);
        bottomView.addItemView(4, 14);
        ArrayList<Integer> moreList = new ArrayList<>();
        moreList.add(2);
        moreList.add(3);
        bottomView.setMoreActionList(moreList);
    }

    @Override
    protected void onMultiSend() {
        // When ensureConnected returns true the method stops before anything is queued, animated
        // or cancelled.
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }
        UploadManager.getInstance().sendFiles(adapter.getSelectedItems(), 1);
        // Passing -1 makes sendSelectedFiles animate every selected row; it reads the selected
        // positions here, before doCancelEdit runs on the next line.
        sendSelectedFiles(-1);
        editController.doCancelEdit();
        EventLogger.logEvent("gif_multi_send");
    }

    /**
     * Builds the fly animation config toward the action menu button. A position of 0 or more
     * animates that single row, and a negative one uses the adapter's selected positions. For
     * example, sendFile passes the row index of its file, while onMultiSend passes -1.
     */
    private void sendSelectedFiles(int position) {
        ListConfig config;
        if (position >= 0) {
            config = new ListConfig(getActivity(), recyclerView, getHeaderCount(), com.omniashare.airpush.R.id.button_action_menu, position);
        } else {
            config = new ListConfig(getActivity(), recyclerView, getHeaderCount(), com.omniashare.airpush.R.id.button_action_menu, adapter.getSelectedPositions());
        }
        ViewFlyAnimator.flyToTarget(config);
    }

    @Override
    protected void onMultiQrShare() {
        // Unlike the other multi actions, this one leaves edit mode active.
        QrShareActivity.Companion.startWithFiles((BaseActivity) getActivity(), adapter.getSelectedItems());
        EventLogger.logEvent("gif_multi_qr_share");
    }

    @Override
    protected void onMultiBluetoothSend() {
        // The selection is copied into a new list before being handed to BluetoothSender, then
        // edit mode is cancelled right away.
        BluetoothSender.sendFiles(getContext(), new ArrayList<File>(adapter.getSelectedItems()));
        editController.doCancelEdit();
        EventLogger.logEvent("gif_multi_bluetooth_send");
    }

    @Override
    protected void onMultiShare() {
        TransferRequest request = new TransferRequest();
        request.type = 1;
        // The request carries a copy of the selection. Edit mode ends only in onSuccess, and
        // onError does nothing, so after a failure the selection stays as it was.
        request.files = new ArrayList<>(adapter.getSelectedItems());
        viewModel.shareInfo(request, new ShareFileManager.Listener() {
            @Override
            public void onSuccess(String resultDir) {
                editController.doCancelEdit();
                EventLogger.logEvent("webgif_multishare");
            }

            @Override
            public void onError(String message) {

            }

        });
    }

    @Override
    protected void onMultiDelete() {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(R.string.comm_delete);
        builder.setMessage(getString(R.string.gif_delete_tip));
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete runs on the TaskExecutor pool because of the first subscribeOn. The
                // later subscribeOn(mainThread) makes subscription start on the main thread, so
                // the progress dialog from doOnSubscribe is shown there. observeOn then brings the
                // result back to the main thread for the adapter and dialog updates.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        // Iterates over a copy of the selection rather than the adapter's live
                        // list; every file is attempted and true is emitted whatever each
                        // individual delete returns.
                        for (File f : new ArrayList<File>(adapter.getSelectedItems())) {
                            FileUtils.deleteFile(f, true);
                        }
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable d) {
                                showProgressDialog(R.string.comm_deleting, true);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        hideProgressDialog();
                        // Removes the selected rows and ends edit mode, leaving edit mode entirely
                        // once the list is empty; the change is then reported through
                        // SendFileChangeReport.
                        adapter.removeSelected();
                        editController.doCancelEdit();
                        if (adapter.isEmpty()) {
                            setEditMode(false, true);
                        }
                        refreshState();
                        SendFileChangeReport.notifyFileChanged();
                    }
                });
                // This runs right after subscribe returns, while the background delete may still
                // be in progress.
                markNeedsRefresh();
                EventLogger.logEvent("webgif_multidelete");
            }
        });
        builder.show();
    }

    @Override
    protected void initFloatingButton() {
        super.initFloatingButton();
        // The hint view is created before the visibility check, so it exists even when creating is
        // disabled, though it stays hidden then.
        floatingButton.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_plus, R.color.white));
        initCreateButton();
        if (enableCreateGif) {
            floatingButton.setVisibility(View.VISIBLE);
            // The Handler is bound to the looper of the thread running initFloatingButton, and the
            // hint is shown 250 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCreateGifHint();
                }
            }, 250);
        }
    }

    private TextView createGifHint;

    /**
     * Adds the "make a GIF" hint beside the create button, hidden until showCreateGifHint().
     */
    private void initCreateButton() {
        // Builds the hint at most once, and only when the button's parent is a FrameLayout;
        // otherwise createGifHint stays null and showCreateGifHint and hideCreateGifHint do
        // nothing.
        if (createGifHint != null || !(floatingButton.getParent() instanceof FrameLayout)) {
            return;
        }
        createGifHint = new TextView(getContext());
        createGifHint.setText(R.string.creategif_hint);
        createGifHint.setTextColor(ResourcesUtil.getColor(R.color.white));
        createGifHint.setBackgroundColor(ResourcesUtil.getColor(R.color.blue_500));
        // Example: 8 dp horizontal padding and half that, 4 dp, vertical, with the halving done on
        // the pixel value by integer division.
        int padding = DimensionUtil.dpToPx(8);
        createGifHint.setPadding(padding, padding / 2, padding, padding / 2);
        createGifHint.setVisibility(View.GONE);
        // Tapping the hint has the same effect as tapping the floating button.
        createGifHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFloatingButtonClick();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        // Anchored at the parent's bottom-end corner, 16 dp in from the end edge and 84 dp up from
        // the bottom.
        lp.setMargins(0, 0, DimensionUtil.dpToPx(16), DimensionUtil.dpToPx(84));
        ((FrameLayout) floatingButton.getParent()).addView(createGifHint, lp);
    }

    private void showCreateGifHint() {
        // The visibility checks keep the show and hide animations from replaying when the hint is
        // already in the target state.
        if (createGifHint != null && createGifHint.getVisibility() != View.VISIBLE) {
            AnimationUtils.show(createGifHint);
        }
    }

    private void hideCreateGifHint() {
        if (createGifHint != null && createGifHint.getVisibility() == View.VISIBLE) {
            AnimationUtils.hide(createGifHint);
        }
    }

    @Override
    protected void onFloatingButtonClick() {
        // Request code 9 is the one onActivityResult checks to reload the list after a GIF has
        // been created.
        startActivityForResultWithAnim(new Intent(getActivity(), CreateGifActivity.class), 9, 12);
    }

    @Override
    public void onResume() {
        // needsRefresh is set before super.onResume() runs; the view model refresh is skipped
        // while viewModel is still null.
        needsRefresh = true;
        super.onResume();
        if (viewModel != null) {
            viewModel.requestRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 9 with RESULT_OK reloads; a cancelled create leaves the list as it is.
        if (requestCode == 9
                && resultCode == Activity.RESULT_OK) {
            reloadList();
            needsRefresh = true;
        }
    }

    @Override
    protected void initEmptyView() {
        super.initEmptyView();
        emptyView.setImage(R.drawable.img_gif_empty, 218, 73);
        emptyView.setTitle(R.string.gif_empty_title);
        emptyView.setDesc(R.string.gif_empty_desc);
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        // Routes the loader's callbacks back to the fragment: select toggles go to
        // toggleItemSelected, onItemSelectionChanged opens the preview and logs it, and a long
        // click opens the item menu.
        GlidePhotoLoader photoAdapter = new GlidePhotoLoader(getActivity()) {
            @Override
            protected void onItemSelectToggled(int position, File file, boolean isSelected) {
                GifFragment.this.toggleItemSelected(position, file);
            }

            @Override
            public void onItemSelectionChanged(int position, boolean isSelected) {
                GifFragment.this.showPreview(position);
                EventLogger.logEvent("webgif_open");
            }

            @Override
            protected void onItemLongClick(int position, File file) {
                GifFragment.this.showMenu(position);
            }
        };
        return photoAdapter;
    }

    @Override
    protected void initViewModel() {
        final ViewModelInfo info = new ViewModelInfo();
        info.limit = 500;
        // The view model is scoped to the hosting activity, so ViewModelProviders reuses an
        // existing instance and calls this factory only when none exists yet; in that case the
        // info object with its limit of 500 goes unused.
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new GifViewModel(info);
            }
        }).get(GifViewModel.class);
        // Observing with the fragment as lifecycle owner delivers updates only while it is active,
        // and each emitted list is passed whole to updateList.
        viewModel.getLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> files) {
                updateList(files);
            }
        });
    }

    protected ArrayList<String> getFileActions(File file) {
        ArrayList<String> array = new ArrayList<>();
        // Every file gets the same six action keys in this order, whatever file is passed.
        array.add("send");
        array.add("qr_share");
        array.add("blue_tooth_send");
        array.add("share");
        array.add("delete");
        array.add("detail");
        return array;
    }

    @Override
    protected void onMenuDetail(Object menuItemData) {
        // The menu callbacks cast menuItemData straight to File; any other type would throw
        // ClassCastException.
        File file = (File) menuItemData;
        showFileDetail(file);
    }

    @Override
    protected void onMenuDelete(Object menuItemData) {
        File file = (File) menuItemData;
        confirmDeleteFile(file);
    }

    @Override
    protected void onMenuBluetoothSend(Object menuItemData) {
        File file = (File) menuItemData;
        shareByBluetooth(file);
    }

    @Override
    protected void onMenuShare(Object menuItemData) {
        File file = (File) menuItemData;
        shareFile(file);
    }

    @Override
    protected void onMenuQrShare(Object menuItemData) {
        File file = (File) menuItemData;
        shareByQrCode(file);
    }

    @Override
    protected void onMenuSend(Object menuItemData) {
        File file = (File) menuItemData;
        sendFile(file);
    }

    protected void sendFile(File file) {
        // Same connection guard as onMultiSend; on a true result nothing is sent or animated.
        if (UploadManager.ensureConnected((BaseActivity) getActivity())) {
            return;
        }
        UploadManager.getInstance().sendFile(file, 1);
        // indexOfItem supplies the single row position for the animation.
        sendSelectedFiles(adapter.indexOfItem(file));
        EventLogger.logEvent("gif_send");
    }

    protected void shareByQrCode(File file) {
        QrShareActivity.Companion.startWithFile((BaseActivity) getActivity(), file);
        EventLogger.logEvent("gif_qr_share");
    }

    protected void shareByBluetooth(File file) {
        BluetoothSender.sendFile(getContext(), file);
        EventLogger.logEvent("gif_bluetooth_send");
    }

    protected void shareFile(File file) {
        // Uses the same share type value, 1, as the TransferRequest in onMultiShare.
        AppSettingsUtil.shareFile(1, file);
        EventLogger.logEvent("webgif_share");
    }

    @Override
    protected ArrayList getMenuItems(Object menuItemData) {
        File file = (File) menuItemData;
        return getFileActions(file);
    }

    protected void showFileDetail(File file) {
        FileDetailDialog.show(getActivity(), file);
        EventLogger.logEvent("webgif_detail");
    }

    protected void confirmDeleteFile(final File file) {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(R.string.comm_delete);
        // The confirmation message is the delete prompt with the file's name substituted in.
        builder.setMessage(String.format(getString(R.string.comm_sure_to_delete_item), file.getName()));
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-file version of the multi-delete chain, with the same threads, progress
                // dialog and main-thread result handling.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        FileUtils.deleteFile(file, true);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable d) {
                                showProgressDialog(R.string.comm_deleting, true);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        hideProgressDialog();
                        // After removing the row, an empty list shows the empty view and triggers
                        // reloadList; emptiness is tested again after that reload before edit mode
                        // is left.
                        adapter.removeItem(file);
                        if (adapter.isEmpty()) {
                            showEmptyView();
                            reloadList();
                        }
                        if (adapter.isEmpty()) {
                            setEditMode(false, true);
                        }
                        refreshState();
                        SendFileChangeReport.notifyFileChanged();
                    }
                });
                // Like the multi-delete path, this runs before the background delete has finished.
                markNeedsRefresh();
                EventLogger.logEvent("webgif_delete");
            }
        });
        builder.show();
    }

    @Override
    protected void loadData() {
        // Delegates to the view model; before initViewModel has assigned it, the call is skipped.
        if (viewModel != null) {
            viewModel.requestRefresh();
        }
    }

    /**
     * Fixed switches: multi-select, edit, empty view, menu and back are enabled, while both ad
     * flags and refresh are disabled.
     */
    @Override
    protected boolean supportsMultiSelect() {
        return true;
    }

    @Override
    protected boolean isEditEnabled() {
        return true;
    }

    @Override
    protected boolean isAdEnabled2() {
        return false;
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    @Override
    protected int getRecEnterViewColorId() {
        return R.color.blue_500;
    }

    @Override
    public int getTitleLeftId() {
        return R.string.comm_gif;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
