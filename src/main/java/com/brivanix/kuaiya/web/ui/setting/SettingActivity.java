/*
 * A settings screen that lists entry rows and opens a sub-settings screen for each tapped row. It
 * shows the cache size and the current language as row descriptions. The cache size comes from the
 * inherited ClearCacheActivity, which measures it in the background and calls onCacheSizeUpdated;
 * the clear-cache row triggers its clearCache. A language-change listener, registered alongside
 * the parent's listeners, applies the language when one was set and then rewrites the title bar
 * and every row title from string resources.
 */
package com.brivanix.kuaiya.web.ui.setting;

import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageChangeNotifier;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageManager;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageUtils;
import com.brivanix.kuaiya.web.ui.multiLanguage.MultiLanguageActivity;
import com.brivanix.kuaiya.web.ui.setting.clearcache.ClearCacheActivity;
import com.brivanix.kuaiya.web.ui.setting.developerOptions.DeveloperOptionsActivity;
import com.brivanix.kuaiya.web.ui.setting.filemanage.FileManageSettingActivity;
import com.brivanix.kuaiya.web.ui.setting.imagegrid.ImageGridSettingActivity;
import com.brivanix.kuaiya.web.ui.setting.inbox.InboxSettingActivity;
import com.brivanix.kuaiya.web.ui.setting.link.LinkSettingActivity;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

public class SettingActivity extends ClearCacheActivity {
    private TitleView titleView;

    private ItemView connectionItem;
    private ItemView inboxItem;
    private ItemView fileManagerItem;
    private ItemView imageGridItem;
    private ItemView clearCacheItem;
    private ItemView multiLanguageItem;

    @Override
    public void initViews() {
        initTitleView();

        // Each row sends its clicks to this activity's onClick, which routes them by view id.
        connectionItem = findViewById(R.id.itemview_connection);
        connectionItem.setOnClickListener(this);

        inboxItem = findViewById(R.id.itemview_inbox);
        inboxItem.setOnClickListener(this);

        fileManagerItem = findViewById(R.id.itemview_filemanager);
        fileManagerItem.setOnClickListener(this);

        imageGridItem = findViewById(R.id.itemview_imagegrid);
        imageGridItem.setOnClickListener(this);

        clearCacheItem = findViewById(R.id.itemview_clear_cache);
        clearCacheItem.setOnClickListener(this);

        multiLanguageItem = findViewById(R.id.itemview_multi_language);
        multiLanguageItem.setOnClickListener(this);
        // The language row's icon is tinted with the black_800 colour in code, and its description
        // is then filled with the current language's name.
        multiLanguageItem.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_language, R.color.black_800));
        updateLanguageDesc();

        // The developer row is not kept in a field; the language listener looks it up again by id
        // when it retitles it.
        findViewById(R.id.itemview_developer).setOnClickListener(this);
    }

    /**
     * Takes the current language code from LanguageManager and shows the matching name resource as
     * the language row's description; it runs at start-up and after each language change.
     */
    private void updateLanguageDesc() {
        String lg = LanguageManager.getInstance().getLanguage();
        multiLanguageItem.setDesc(LanguageUtils.getLanguageNameRes(lg));
    }

    /**
     * Receives the total byte count that ClearCacheActivity measured, delivered on the main
     * thread, and shows it on the clear-cache row as formatted by FileUtils.
     */
    @Override
    protected void onCacheSizeUpdated(long cacheSize) {
        clearCacheItem.setDesc(FileUtils.formatSize(cacheSize));
    }

    @Override
    protected void initTitleView() {
        // The title view is looked up by an id from the com.omniashare.airpush R class, not from
        // this app's R.
        titleView = findViewById(com.omniashare.airpush.R.id.m4);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                // The back button in the title bar behaves like the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void registerEventListeners() {
        // The parent's listeners are registered first, so its event handling stays in place next
        // to the language listener.
        super.registerEventListeners();

        // 监听语言变化
        getEventListenerProxy().register(LanguageChangeNotifier.getInstance(), new LanguageChangeNotifier.LanguageChangeListener() {
            @Override
            public void onLanguageChanged(boolean isSetted) {
                try {
                    // The new language is applied to this activity only when isSetted is true;
                    // either way, the visible texts are reloaded below.
                    if (isSetted) {
                        SettingActivity.this.applyLanguage();
                    }

                    // Each title is set again from its resource because views that are already
                    // inflated keep the text of the language they were created in.
                    titleView.setTitle(R.string.comm_setting);
                    titleView.setLeftButtonText(R.string.comm_finish);
                    connectionItem.setTitle(R.string.comm_link);
                    inboxItem.setTitle(R.string.comm_inbox);
                    fileManagerItem.setTitle(R.string.comm_file_manage);
                    imageGridItem.setTitle(R.string.setting_imagegrid);
                    clearCacheItem.setTitle(R.string.comm_clean_cache);
                    multiLanguageItem.setTitle(R.string.comm_multi_language);
                    ((ItemView) findViewById(R.id.itemview_developer)).setTitle(R.string.setting_developer_options);

                    updateLanguageDesc();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // An id not listed here does nothing. The clear-cache row works in place, and every other
        // row opens another activity.
        switch (view.getId()) {
            case R.id.itemview_connection:
                openLinkSetting();
                break;

            case R.id.itemview_inbox:
                openInboxSetting();
                break;

            case R.id.itemview_filemanager:
                openFileManageSetting();
                break;

            case R.id.itemview_imagegrid:
                openImageGridSetting();
                break;

            case R.id.itemview_multi_language:
                openMultiLanguage();
                break;

            case R.id.itemview_developer:
                openDeveloperOptions();
                break;

            case R.id.itemview_clear_cache:
                clearCache();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Every sub-settings screen is opened through startActivityWithAnim with the same value, 11,
     * as its second argument.
     */
    private void openLinkSetting() {
        startActivityWithAnim(new Intent(this, LinkSettingActivity.class), 11);
    }

    private void openInboxSetting() {
        startActivityWithAnim(new Intent(this, InboxSettingActivity.class), 11);
    }

    private void openFileManageSetting() {
        startActivityWithAnim(new Intent(this, FileManageSettingActivity.class), 11);
    }

    private void openImageGridSetting() {
        startActivityWithAnim(new Intent(this, ImageGridSettingActivity.class), 11);
    }

    private void openMultiLanguage() {
        startActivityWithAnim(new Intent(this, MultiLanguageActivity.class), 11);
    }

    private void openDeveloperOptions() {
        startActivityWithAnim(new Intent(this, DeveloperOptionsActivity.class), 11);
    }
}
