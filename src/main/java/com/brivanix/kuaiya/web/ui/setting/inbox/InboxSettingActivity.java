/*
 * Lists where received files are saved, one read-only row per category, with the folder path as
 * each row's description. initViews sets up the title first, then reads the paths from the shared
 * StoragePaths once and appends one row per category. The order of the addFolderItem calls is
 * therefore the order on screen. The paths are read only while the page builds its views, so a
 * folder changed while the page is open shows only after it is opened again.
 */
package com.brivanix.kuaiya.web.ui.setting.inbox;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.storage.StoragePaths;

/**
 * Inbox settings: the folder each type of received file is saved in, one row per inbox category.
 */
public class InboxSettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_inbox;
    }

    @Override
    public void initViews() {
        initTitleView();
        StoragePaths paths = StoragePaths.getInstance();
        addFolderItem(R.string.comm_image, paths.getImagePath());
        addFolderItem(R.string.comm_audio, paths.getAudioPath());
        addFolderItem(R.string.comm_video, paths.getVideoPath());
        addFolderItem(R.string.comm_apk, paths.getApkPath());
        addFolderItem(R.string.comm_document, paths.getDocPath());
        addFolderItem(R.string.comm_archive, paths.getArchivePath());
        addFolderItem(R.string.comm_other, paths.getOtherPath());
    }

    @Override
    protected void initTitleView() {
        TitleView titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
    }

    /**
     * Each call builds a new row and appends it to the end of the folder container; calling it
     * twice for one category gives two rows.
     */
    private void addFolderItem(int titleRes, String path) {
        ItemView item = new ItemView(this);
        item.setTitle(titleRes);
        item.setDesc(path);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_folders);
        layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
