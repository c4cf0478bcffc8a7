/*
 * Collects image files for a GIF from three sources, each behind a runtime permission: the local
 * picker, the camera, and the capture record screen. Each source returns through onActivityResult
 * on request code 100, 101 or 102, and its paths are added to CreateGifViewModel, whose LiveData
 * list reaches the grid through updateList. Generation is allowed only with more than one image
 * selected. It asks for a speed, writes the selected files to a new GIF path, and then either
 * opens GifActivity (when the view model marks the launch as coming from another app) or finishes
 * with RESULT_OK. Leaving goes through confirmExit, and inEditMode is shared by the edit-mode
 * callbacks, confirmExit and onResume.
 */
package com.brivanix.kuaiya.web.ui.gif.createGif;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.base.photo.UiGridPhotoFragment;
import com.brivanix.kuaiya.web.ui.gif.GifActivity;
import com.brivanix.kuaiya.web.ui.gif.captureRecord.CaptureRecordActivity;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.ws.base.activity.ActivityUtils;
import com.brivanix.kuaiya.ws.base.fileprovider.FileProviderHelper;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.fragment.preview.PreviewFragment;
import com.brivanix.kuaiya.ws.component.gif_generator.generator.GifGenerateListener;
import com.brivanix.kuaiya.ws.component.gif_generator.generator.GifGenerator;
import com.brivanix.kuaiya.ws.component.gif_generator.speed.GifSpeedDialog;
import com.brivanix.kuaiya.ws.component.gif_generator.speed.GifSpeedHelper;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class CreateGifFragment extends UiGridPhotoFragment<File> {

    //放置针对这个Fragment的ViewModel
    private CreateGifViewModel viewModel;

    /**
     * Set only by onEnterEditMode and onExitEditMode. It decides whether confirmExit skips its
     * dialog and whether onResume applies the edit-mode UI again.
     */
    private boolean inEditMode;

    @Override
    public void initViews() {
        super.initViews();
        View actionView = getActionView();
        // Made visible after the base initViews has run.
        actionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoadingView = false;
    }

    @Override
    protected void initTitleView() {
        super.initTitleView();

        titleView.setLeftButtonText(R.string.comm_cancel);
        titleView.setLeftIconVisible(false);
        titleView.setTitle(R.string.comm_gif_make_gif_animation);
        titleView.setRightButtonText(R.string.comm_gif_generate, true);
    }

    @Override
    public int getTitleLeftId() {
        return R.string.comm_gif_make_gif_animation;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected void refreshActionBar() {
        // At least two selected images are needed: one selection leaves the generate button
        // disabled and two enable it. Unlike CaptureRecordFragment, this override does not call
        // super.refreshActionBar, so only the button state changes here.
        boolean enable = adapter.getSelectedCount() > 1;
        titleView.setRightButtonEnable(enable);
    }

    @Override
    public void onBackClick() {
        confirmExit();
    }

    @Override
    public void onMenuClick() {
        // The current selection goes to the speed dialog, and the speed picked there is passed
        // straight to generateGif.
        GifSpeedHelper.show(getActivity(), adapter.getSelectedItems(), new GifSpeedDialog.GifSpeedListener() {
            @Override
            public void onSpeedSelected(int speed) {
                generateGif(speed);
            }
        });
    }

    @Override
    protected void initBottomView() {
        super.initBottomView();
        bottomView.addItemView(1, 10);
        bottomView.addItemView(2, 11);
        bottomView.addItemView(3, 12);
        // Enabled here and again on every updateBottomView call, so the bottom actions stay usable
        // whatever the selection.
        bottomView.setEnabled(true);
    }

    @Override
    protected void updateBottomView() {
        bottomView.setEnabled(true);
    }

    @Override
    protected void initPathHeader() {
        super.initPathHeader();
        pathHeader.setVisibility(View.VISIBLE);
        // The tip is inflated against pathHeader without attaching it and then added with addView,
        // so it gets the header's layout parameters and is attached exactly once.
        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_comm_top_tip, pathHeader, false);
        textView.setText(R.string.creategif_sort_tip);
        pathHeader.addView(textView);
    }

    @Override
    public void onAdapterCreated() {
        super.onAdapterCreated();
        adapter.setCheckMode(true);
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // Applies the edit-mode bottom padding as soon as the recycler view is set up.
        recyclerView.setPadding(0, 0, 0, getRecyclerViewPaddingBottomInEdit());
    }

    @Override
    protected boolean hasBottomView() {
        return true;
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowAllPreview() {
        return true;
    }

    @Override
    protected void onSelectImageClick() {
        ((BaseActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ResourcesUtil.getString(R.string.permission_explain_external_storage_gif_image),
                new PermissionCallback() {
                    @Override
                    public void onGranted(String... permission) {
                        // Only a grant whose first permission is the storage one opens the picker,
                        // and onDenied is empty, so a denial leaves the screen as it is.
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission[0])) {
                            Intent intent = new Intent(getActivity(), SendMediaActivity.class);
                            // The picker is asked to pick images. It returns them under the key
                            // that handlePickedImages reads.
                            intent.putExtra("intent_data_send_pos", 13);
                            intent.putExtra("intent_data_image_is_pick_image", true);
                            // Request code 100 is routed to handlePickedImages in
                            // onActivityResult.
                            startActivityForResultWithAnim(intent, 100, 12);
                        }
                    }

                    @Override
                    public void onDenied(String... permission) {
                    }
                });
    }

    private String cameraImagePath;

    @Override
    protected void onTakePhotoClick() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity checks that some app can take a picture. When none can, no permission is
        // requested and a toast is shown instead.
        if (getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            ((BaseActivity) getActivity()).requestPermission(Manifest.permission.CAMERA,
                    ResourcesUtil.getString(R.string.permission_explain_camera_gif),
                    new PermissionCallback() {
                        @Override
                        public void onGranted(String... permission) {
                            if (Manifest.permission.CAMERA.equals(permission[0])) {
                                try {
                                    String name = String.valueOf(System.currentTimeMillis());
                                    // The file name is the current time in milliseconds with a png
                                    // extension, placed in the camera capture directory. The path
                                    // is kept in the field because handleCameraResult reads it
                                    // from there rather than from the returned intent.
                                    cameraImagePath = StoragePaths.getInstance().getWebCameraCaptureDir() + File.separator + name + ".png";
                                    // The file is turned into a content URI through
                                    // FileProviderHelper and given to the camera app as
                                    // EXTRA_OUTPUT. FLAG_GRANT_WRITE_URI_PERMISSION then lets that
                                    // app write to it.
                                    Uri uri = FileProviderHelper.Companion.toContentUri(getContext(), new File(cameraImagePath));
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    // setFlags replaces any flags already on the intent rather
                                    // than adding to them.
                                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    startActivityForResult(intent, 101);
                                } catch (Exception | Error e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onDenied(String... permission) {
                        }
                    });
        } else {
            showNoCameraToast();
        }
    }

    private void showNoCameraToast() {
        ToastUtil.show(R.string.comm_camera_device_dont_has_camera);
    }

    @Override
    protected void onSelectCaptureRecordClick() {
        ((BaseActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ResourcesUtil.getString(R.string.permission_explain_external_storage_gif_gallery),
                new PermissionCallback() {
                    @Override
                    public void onGranted(String... permission) {
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission[0])) {
                            Intent intent = new Intent(getActivity(), CaptureRecordActivity.class);
                            // Request code 102 comes back with the paths CaptureRecordFragment
                            // stored under intent_data_history_list.
                            startActivityForResultWithAnim(intent, 102, 12);
                        }
                    }

                    @Override
                    public void onDenied(String... permission) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on. For each known request code the images are added first and
        // the analytics event is logged after, and other codes and results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    handlePickedImages(data);
                    EventLogger.logEvent("creategif_selectlocal");
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    handleCameraResult(data);
                    EventLogger.logEvent("creategif_selectcapture");
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    handleHistoryResult(data);
                    EventLogger.logEvent("creategif_selectcapturehistory");
                }
                break;
        }
    }

    private void handlePickedImages(Intent data) {
        ArrayList<String> list = data.getStringArrayListExtra("intent_data_image_picked_imagelist");
        // Paths go to the view model rather than the adapter. The grid changes once the observed
        // list is updated.
        viewModel.addImagePaths(list);
    }

    private void handleCameraResult(Intent data) {
        // The returned intent is not read, because the camera wrote to the path chosen before it
        // was launched.
        viewModel.addImagePath(cameraImagePath);
    }

    private void handleHistoryResult(Intent data) {
        ArrayList<String> list = data.getStringArrayListExtra("intent_data_history_list");
        viewModel.addImagePaths(list);
    }

    @Override
    protected void initEmptyView() {
        super.initEmptyView();
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setImage(DrawableUtils.getTintedDrawable(R.drawable.vc_creategif_empty, R.color.emptyview_icon_color), getEmptyIconWidth(), getEmptyIconHeight());
        emptyView.setDesc(R.string.creategif_empty_desc);
    }

    @Override
    public void onEnterEditMode() {
        super.onEnterEditMode();
        inEditMode = true;
        // INVISIBLE hides the tip while keeping its space in the layout. The generate button is
        // disabled for as long as edit mode lasts.
        pathHeader.setVisibility(View.INVISIBLE);
        titleView.setRightButtonEnable(false);
        titleView.enterEditMode();
    }

    @Override
    public void onExitEditMode() {
        super.onExitEditMode();
        inEditMode = false;
        pathHeader.setVisibility(View.VISIBLE);
        // Leaving edit mode brings back the same more-than-one rule that refreshActionBar applies.
        titleView.setRightButtonEnable(adapter.getSelectedCount() > 1);
        titleView.exitEditMode();
    }

    private void confirmExit() {
        // In edit mode the activity is left at once, with no dialog and no result set. Outside
        // edit mode, leaving needs confirmation and then sets RESULT_CANCELED.
        if (adapter != null && inEditMode) {
            launchHomeIfNeeded();
            getActivity().finish();
        } else {
            MessageDialog.MessageDialogBuilder b = new MessageDialog.MessageDialogBuilder(getActivity());
            b.setTitle(R.string.comm_cancel);
            b.setMessage(R.string.creategif_exit_dialog_tip);
            b.setNegativeButton(R.string.comm_cancel, null);
            b.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // launchHomeIfNeeded runs before the activity finishes, and uses it to start
                    // HomeActivity.
                    launchHomeIfNeeded();
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            });
            b.show();
        }
    }

    @Override
    protected boolean onBackKeyPressed() {
        confirmExit();
        return true;
    }

    // Opens the home screen when no main activity is alive
    private void launchHomeIfNeeded() {
        if (ActivityHolder.getMainActivity() == null) {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            startActivityWithAnim(intent, 22);
        }
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        CreateGifPhotoAdapter adpater = new CreateGifPhotoAdapter(getActivity()) {
            @Override
            public void onRemoveClick(int pos) {
                // The item is looked up by its adapter position and removed from the view model's
                // list, and needsRefresh is flagged.
                viewModel.removeImage(CreateGifFragment.this.adapter.getItem(pos));
                CreateGifFragment.this.needsRefresh = true;
            }

            @Override
            protected void onItemSelectToggled(int pos, File item, boolean isSelected) {
                CreateGifFragment.this.toggleItemSelected(pos, item);
                resetSelectionIfNeeded(isSelected);
            }

            @Override
            public void onItemSelectionChanged(int pos, boolean enable) {
                CreateGifFragment.this.showPreview(pos);
            }
        };
        adpater.setCheckMode(true);
        return adpater;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before the adapter exists, and then nothing here applies.
        if (adapter == null) {
            return;
        }
        ((CreateGifPhotoAdapter) adapter).removeMissingFiles();
        if (inEditMode) {
            // Calls onEnterEditMode again so the hidden header and title edit state match the
            // saved inEditMode flag.
            onEnterEditMode();
        }
        // Pruning may have brought the selection below two, so the generate button is checked
        // again here.
        titleView.setRightButtonEnable(adapter.getSelectedCount() > 1);
        needsRefresh = true;
    }

    /**
     * Called from CreateGifActivity.onNewIntent. It does nothing until initViewModel has assigned
     * the view model.
     */
    public void handleNewIntent(Intent intent) {
        if (viewModel != null) {
            viewModel.handleIntent(intent);
        }
    }

    @Override
    protected void initViewModel() {
        ViewModelInfo info = new ViewModelInfo();
        info.limit = 500;
        // The view model is scoped to the activity, so the factory and this ViewModelInfo are used
        // only when no CreateGifViewModel exists yet for it.
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new CreateGifViewModel(info);
            }
        }).get(CreateGifViewModel.class);
        viewModel.getDataList().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> list) {
                updateList(list);
            }
        });
        // The launching intent is handed over here, once the observer is registered. Later intents
        // arrive through handleNewIntent.
        viewModel.handleIntent(getActivity().getIntent());
    }

    @Override
    protected PreviewFragment createPreviewFragment() {
        return new CreateGifPreviewFragment();
    }

    private void generateGif(int speed) {
        // Each run asks StoragePaths for a fresh destination path before generation starts.
        String destPath = StoragePaths.getInstance().nextGifPath();
        GifGenerator.generate(getActivity(), adapter.getSelectedItems(), speed, destPath, new GifGenerateListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
                // The analytics event name depends on whether the view model marks this session as
                // launched from another app.
                String from = viewModel.isFromOtherApp() ? "creategif_fromothreapp" : "creategif_generategif";
                EventLogger.logEvent(from);
                SendFileChangeReport.INSTANCE.notifyFileChanged();

                Activity activity = getActivity();
                // The event and the file-change report are sent even if the activity has finished
                // during generation. Only the navigation below is skipped.
                if (ActivityUtils.isFinished(activity)) {
                    return;
                }
                // When launched from another app, GifActivity opens with GIF creation turned off
                // and the flag is cleared, so a later generation in this screen finishes with
                // RESULT_OK. Otherwise the caller gets RESULT_OK and this activity closes.
                if (viewModel.isFromOtherApp()) {
                    Intent intent = new Intent(getActivity(), GifActivity.class);
                    intent.putExtra("intent_data_enable_create_gif", false);
                    startActivityWithAnim(intent, 12);

                    viewModel.clearFromOtherApp();
                    needsRefresh = true;
                } else {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Does nothing until initViewModel has assigned the view model.
        if (viewModel != null) {
            viewModel.reload();
        }
    }
}
