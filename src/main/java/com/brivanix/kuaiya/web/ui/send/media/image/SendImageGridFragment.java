/*
 * Shows an image grid for sending or picking. Images come from a SendImageViewModel scoped to this
 * fragment; it is built from imageFolder (or an empty path), the recorded selection list and a
 * limit of 500, and every list it publishes goes into the grid. readIntentExtras fixes the mode
 * before the views are set up. A folder path switches the titles to that folder. The pick flag
 * adds a finish button, turns off multi-select, sending and ads, and makes toggleSelectAll return
 * the chosen paths to the calling activity. A GlidePhotoLoader adapter sends taps, selection
 * changes and long presses back into this fragment.
 */
package com.brivanix.kuaiya.web.ui.send.media.image;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.text.TextUtils;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.base.photo.GlidePhotoLoader;
import com.brivanix.kuaiya.web.ui.gif.GifActivity;
import com.brivanix.kuaiya.web.ui.send.media.file.SendFileFragment;
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;
import com.brivanix.kuaiya.web.ui.setting.filemanage.FileManageSettingActivity;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.file.util.SdCardAuth;
import com.brivanix.kuaiya.ws.component.gif_generator.generator.GifGenerateListener;
import com.brivanix.kuaiya.ws.component.gif_generator.generator.GifGenerator;
import com.brivanix.kuaiya.ws.component.gif_generator.speed.GifSpeedDialog;
import com.brivanix.kuaiya.ws.component.gif_generator.speed.GifSpeedHelper;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * 首页-发送文件-图片
 */
public class SendImageGridFragment extends SendFileFragment {
    /**
     * The folder whose images are listed; while it is null, the view model gets an empty folder
     * path.
     */
    File imageFolder;
    /**
     * True when the grid shows a single folder. It makes the left title read gallery and the title
     * show the folder name, and it picks the folder as the file to check for SD-card access.
     */
    boolean fromImageFolder = false;
    /**
     * Pick mode, taken from the intent: chosen images are returned to the caller instead of being
     * sent.
     */
    boolean pickImage = false;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // When hasRecordMediaList is set, the folder and pick extras are skipped, and both
            // flags keep the values they already hold.
            if (!hasRecordMediaList) {
                String imageFolderPath = intent.getStringExtra
                        ("intent_data_image_folder_path");
                // A missing or empty path leaves imageFolder unchanged and the grid not
                // folder-based.
                if (!TextUtils.isEmpty(imageFolderPath)) {
                    imageFolder = new File(imageFolderPath);
                    fromImageFolder = true;
                }
                pickImage = intent.getBooleanExtra("intent_data_image_is_pick_image", false);
            }
        }
    }


    @Override
    protected void initTitleView() {
        super.initTitleView();
        initFinishButton();
    }

    private void initFinishButton() {
        // Only pick mode gets a finish button. It starts disabled, and refreshActionBar enables it
        // once at least one image is selected.
        if (pickImage) {
            titleView.setRightButtonText(R.string.comm_finish, true);
            titleView.setRightButtonEnable(false);
        }

    }

    @Override
    protected int getSpanCount() {
        return SettingPreferences.getInstance().getImageGridNum();
    }

    @Override
    protected String getTitleLeft() {
        if (fromImageFolder) {
            return getString(R.string.comm_gallery);
        }
        return super.getTitleLeft();
    }

    @Override
    protected String getTitle() {
        // The checks run in order: a folder name wins over a recorded title, which wins over the
        // generic image label.
        if (fromImageFolder) {
            return imageFolder.getName();
        }
        if (hasRecordSource()) {
            return getActivity().getIntent().getStringExtra("intent_data_image_record_title");
        }
        return getString(R.string.comm_image);
    }

    @Override
    protected void refreshActionBar() {
        super.refreshActionBar();
        if (pickImage) {
            titleView.setRightButtonVisible(true);
            titleView.setRightButtonEnable(adapter.getSelectedCount() > 0);
        }
    }

    @Override
    public void toggleSelectAll() {
        if (!pickImage) {
            super.toggleSelectAll();
        } else {
            // In pick mode this acts as finish. With a selection, the absolute paths are returned
            // under intent_data_image_picked_imagelist with RESULT_OK and the activity closes.
            // With nothing selected, only RESULT_CANCELED is set and the page stays open.
            int count = adapter.getSelectedCount();
            if (count > 0) {
                Intent intent = new Intent();
                ArrayList<String> selectedList = new ArrayList<>(count);
                // Loops over a copy of the selection and skips null entries, so the returned list
                // can hold fewer paths than count.
                for (File file : new ArrayList<File>(adapter.getSelectedItems())) {
                    if (file != null) {
                        selectedList.add(file.getAbsolutePath());
                    }
                }
                intent.putStringArrayListExtra("intent_data_image_picked_imagelist", selectedList);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
        }
    }

    @Override
    protected boolean supportsMultiSelect() {
        return !pickImage;
    }

    @Override
    protected ArrayList<Integer> getMoreActionList() {
        ArrayList<Integer> moreActionList = new ArrayList<>();
        moreActionList.add(2);
        moreActionList.add(3);
        moreActionList.add(15);
        return moreActionList;
    }

    @Override
    protected void onMultiGenerateGif() {
        int count = adapter.getSelectedCount();
        // With zero or one image selected, only a hint is shown; at least two images are needed to
        // go on.
        if (count <= 1) {
            ToastUtil.show(R.string.comm_image_select_multi);
            return;
        }
        // generateGif reads the selection again when a speed is chosen; it does not reuse the list
        // given to the dialog.
        GifSpeedHelper.show(getActivity(), adapter.getSelectedItems(), new GifSpeedDialog.GifSpeedListener() {
            @Override
            public void onSpeedSelected(int speed) {
                generateGif(speed);
            }
        });
    }

    private void generateGif(int speed) {
        // Every generation asks StoragePaths for a new output path.
        String path = StoragePaths.getInstance().nextGifPath();
        GifGenerator.generate((Activity) getActivity(), adapter.getSelectedItems(),
                speed, path, new GifGenerateListener() {
                    @Override
                    public void onSuccess() {
                        // On success, the selection is cleared and the title and bottom bar are
                        // refreshed before GifActivity opens with request code 12.
                        adapter.clearSelection();
                        refreshActionBar();
                        updateBottomView();
                        Intent intent = new Intent(getActivity(), GifActivity.class);
                        launchActivityForResult(intent, 12);
                        EventLogger.logEvent("upload_multi_generate_gif");
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    @Override
    protected ArrayList getMenuItems(Object file) {
        // Sends the untyped menu call on to the File overload below.
        return getMenuItems((File) file);
    }

    @Override
    protected ArrayList<String> getMenuItems(File file) {
        ArrayList<String> menuItems = super.getMenuItems(file);
        // Drops the "open" entry from the inherited menu and keeps every other entry as the parent
        // built it.
        menuItems.remove("open");
        return menuItems;
    }

    @Override
    protected void initViewModel() {
        final SendImageVMInfo vmInfo = new SendImageVMInfo();
        vmInfo.application = getActivity().getApplication();
        vmInfo.folderPath = imageFolder != null ?
                imageFolder.getAbsolutePath() : "";
        // The recorded media list is passed as selectedPaths, together with the folder path and
        // the limit of 500.
        vmInfo.selectedPaths = recordMediaList;
        vmInfo.limit = 500;

        // Scoped to this fragment, so each grid page has its own view model. The factory ignores
        // the class it is asked for and always builds a SendImageViewModel from vmInfo.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> cls) {
                return (T) new SendImageViewModel(vmInfo);
            }
        }).get(SendImageViewModel.class);

        ((SendImageViewModel) viewModel).getLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> arrayList) {
                updateList(arrayList);
            }
        });
    }

    @Override
    protected boolean ensureFilesAccessible(ArrayList files) {
        // Checks the folder when one is shown and otherwise the first file, so files must not be
        // empty in that case. It returns true after opening the file-management settings, and
        // false when no authorization is needed.
        if (SdCardAuth.needsAuthorization(
                fromImageFolder ? imageFolder : (File) files.get(0))) {
            FileManageSettingActivity.start((BaseActivity) getActivity());
            return true;
        }
        return false;
    }

    @Override
    protected void initEmptyView() {
        showEmptyView(R.drawable.vc_file_image, String.format
                (getString(R.string.comm_no_item), getString(R.string.comm_image)), "");
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        // A select tap toggles the item in this fragment, the adapter's selection-change callback
        // opens a preview at that position, and a long press opens the item menu.
        GlidePhotoLoader photoAdapter = new GlidePhotoLoader(getActivity()) {
            @Override
            protected void onItemSelectToggled(int position, File file, boolean needsUpdate) {
                SendImageGridFragment.this.toggleItemSelected(position, file);
                // resetSelectionIfNeeded receives the adapter's needsUpdate flag after the item
                // has been toggled.
                resetSelectionIfNeeded(needsUpdate);
            }

            @Override
            public void onItemSelectionChanged(int position, boolean selected) {
                SendImageGridFragment.this.showPreview(position);
            }

            @Override
            protected void onItemLongClick(int position, File file) {
                SendImageGridFragment.this.showMenu(position);
            }

            @Override
            public boolean isSelectMode() {
                return true;
            }

            @Override
            public boolean isGifTagEnabled() {
                return true;
            }
        };
        photoAdapter.setCheckMode(true);
        return photoAdapter;
    }

    @Override
    protected String getBottomDeleteTip() {
        return getString(R.string.comm_image);
    }

    @Override
    protected int getSendEffectAnimViewId() {
        return com.omniashare.airpush.R.id.cx;
    }

    @Override
    protected boolean shouldShowAllPreview() {
        return true;
    }

    @Override
    protected boolean isMultiSelect() {
        return false;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected boolean isSortEnabled() {
        return false;
    }

    @Override
    protected boolean isAdEnabled() {
        // Ads appear only outside pick mode, and only when the parent also allows them.
        return !pickImage && super.isAdEnabled();
    }

    @Override
    protected boolean isSendAllowed() {
        return !pickImage;
    }
}
