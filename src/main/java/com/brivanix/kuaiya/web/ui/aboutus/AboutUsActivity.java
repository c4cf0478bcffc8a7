package com.brivanix.kuaiya.web.ui.aboutus;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.ui.aboutus.versionchange.VersionChangeActivity;
import com.brivanix.kuaiya.web.ui.aboutus.versionchange.VersionHistoryPref;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.task.WeakAsyncTask;
import com.brivanix.kuaiya.ws.base.compat.LocaleUtils;
import com.brivanix.kuaiya.ws.base.network.NetworkHelper;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.base.view.TextViewUtils;
import com.brivanix.kuaiya.ws.component.BrowserUtils;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.analytics.ChannelUtils;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.gdpr.GdprActivity;
import com.brivanix.kuaiya.ws.component.update.ShareStateNotifier;
import com.brivanix.kuaiya.ws.component.update.UpdateInfo;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.google.ads.consent.ConsentInformation;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AboutUsActivity extends BaseActivity {
    private TitleView titleView;

    private ImageView logoImage;
    private TextView versionNameText;
    private TextView copyrightText1;
    private TextView copyrightText2;
    private ItemView updateItem;
    private ItemView historyVersionItem;
    private ItemView websiteItem;
    private ItemView bdItem;
    private TextView useStatementText;
    private TextView privacyStatementText;

    private TextView gdprText;
    private String websiteUrl;

    // 点击了多少次logo
    private int logoClickCount;
    
    /**
     * Opens this screen through the caller's for-result launch helper, passing the constants 8 and
     * 11 straight on to BaseActivity.
     */
    public static void launch(BaseActivity activity) {
        activity.startActivityForResultWithAnim(new Intent(activity, AboutUsActivity.class), 8, 11);
    }

    @Override
    public void initViews() {
        initTitleView();

        logoImage = (ImageView) findViewById(R.id.imageview_logo);
        logoImage.setOnClickListener(this);
        versionNameText = (TextView) findViewById(R.id.textview_version_name);
        copyrightText1 = (TextView) findViewById(R.id.textview_copyright_1);
        copyrightText1.setVisibility(View.GONE);
        copyrightText2 = (TextView) findViewById(R.id.textview_copyright_2);
        copyrightText2.setText(R.string.aboutus_copyright_2_airpush);
        updateItem = (ItemView) findViewById(R.id.itemview_update);
        updateItem.setOnClickListener(this);
        historyVersionItem = (ItemView) findViewById(R.id.itemview_history_version);
        historyVersionItem.setOnClickListener(this);
        websiteItem = (ItemView) findViewById(R.id.itemview_view_website);
        websiteItem.setOnClickListener(this);
        bdItem = (ItemView) findViewById(R.id.itemview_bd);
        bdItem.setOnClickListener(this);
        useStatementText = (TextView) findViewById(R.id.textview_use_statement);
        useStatementText.setOnClickListener(this);
        TextViewUtils.applyLinkStyle(useStatementText);
        privacyStatementText = (TextView) findViewById(R.id.textview_privacy_statement);
        privacyStatementText.setOnClickListener(this);
        TextViewUtils.applyLinkStyle(privacyStatementText);


        updateItem.setType(getResources().getInteger(R.integer.itemview_single));

        // These three entries start hidden, so their onClick branches run only if something else
        // makes them visible; refreshVersionBadge still sets the badge on the hidden history item.
        historyVersionItem.setVisibility(View.GONE);
        useStatementText.setVisibility(View.GONE);
        websiteItem.setVisibility(View.GONE);

        // When isNotLowMemory() is false, gdprText is never looked up and stays null, and no click
        // listener is attached to the GDPR view.
        if (AdPolicy.isNotLowMemory()) {
            showGdprEntry();
        }
    }

    /**
     * 欧盟隐私配置
     */
    private void showGdprEntry() {
        //gdpr
        gdprText = (TextView) findViewById(R.id.textview_gdpr);

        // The consent lookup runs on TaskExecutor's executor and its single Boolean is observed on
        // the main thread, because the consumer changes views.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(ConsentInformation.getInstance(AboutUsActivity.this).isRequestLocationInEeaOrUnknown());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Only true changes the view; false leaves the GDPR text with whatever
                        // visibility the layout gave it.
                        if (aBoolean) {
                            gdprText.setVisibility(View.VISIBLE);
                            gdprText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GdprActivity.Companion.start(AboutUsActivity.this);
                                    EventLogger.logEvent("aboutus_ad_setting");
                                }
                            });
                            TextViewUtils.applyLinkStyle(gdprText);
                        }
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the update description is recomputed after returning from
        // UpdateActivity or from the background.
        checkUpdate();
        refreshVersionBadge();
    }

    private void checkUpdate() {
        // 检查新版本
        try {
            // Any Exception or Error thrown while starting the task is caught and printed, so the
            // screen keeps its previous description instead of crashing.
            new UpdateCheckTask(updateItem).executeOnExecutor(TaskExecutor.getInstance().getExecutor(), new Void[0]);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the ItemView is handed to
     * WeakAsyncTask and read back with getReference().
     */
    private static class UpdateCheckTask extends WeakAsyncTask {
        private UpdateCheckTask(ItemView updateItem) {
            super(updateItem);
        }

        @Override
        protected void onResult(Object result) {
            showUpdateDesc((Boolean) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The Object[] is cast to Void[], matching the empty Void array passed to
            // executeOnExecutor.
            return checkUpdateAvailable((Void[]) params);
        }

        protected Boolean checkUpdateAvailable(Void... params) {
            ItemView updateItem = (ItemView) getReference();
            // If the reference is gone, the check is skipped and reports no update.
            if (updateItem == null) {
                return false;
            }
            UpdateInfo newVersion = ShareStateNotifier.getInstance().getUpdateInfo();
            // For example, cached versionCode 42 against installed 41 gives true; a null cache or
            // equal codes give false.
            return newVersion != null && newVersion.versionCode > AppInfo.getVersionCode();
        }

        protected void showUpdateDesc(Boolean available) {
            ItemView updateItem = (ItemView) getReference();
            if (available) {
                updateItem.setDesc(R.string.comm_update_available);
            } else {
                // Clearing with an empty string removes an "update available" text left over from
                // an earlier resume.
                updateItem.setDesc("");
            }
        }
    }
    
    private void refreshVersionBadge() {
        // The badge shows until VersionHistoryPref reports the history as seen, and it is re-read
        // on each resume.
        boolean showBadge = !VersionHistoryPref.getInstance().isHistorySeen();
        historyVersionItem.showBadge(showBadge);
    }

    @Override
    protected void initTitleView() {
        // The title view id comes from a different package's R class than the other views on this
        // screen.
        titleView = (TitleView) findViewById(com.omniashare.airpush.R.id.title_view);
        titleView.setLeftButtonText(R.string.comm_more);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        versionNameText.setText(String.format(getString(R.string.aboutus_version_num), AppInfo.getVersionName()));
        // Default address, replaced just below whenever LocaleUtils reports a non-Chinese locale.
        websiteUrl = "http://www.cn-site.example";
        if (!LocaleUtils.isChineseLocale()) {
            websiteUrl = "http://www.global-site.example";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_logo:
                logoClickCount++;
                // Shows the channel toast on taps 10, 20, 30 and so on; the count is never reset
                // while this activity lives.
                if (logoClickCount % 10 == 0) {
                    // 以Toast的形式显示渠道号
                    ToastUtil.show(ChannelUtils.getChannel());
                }
                break;
            case R.id.itemview_update:
                openUpdate();
                break;
            // 版本历史
            case R.id.itemview_history_version:
                startVersionChangeActivity();
                break;
            case R.id.itemview_bd:
                startBdActivity();
                break;
            case R.id.itemview_view_website:
                openWebsite();
                break;
            // 使用协议
            case R.id.textview_use_statement:
                openStatement();
                break;
            // 隐私声明
            case R.id.textview_privacy_statement:
                openPrivateStatement();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Cleared on destroy so openWebsite after this point would pass null to BrowserUtils.
        websiteUrl = null;
    }

    private void openWebsite() {
        BrowserUtils.openUrl(websiteUrl);
        EventLogger.logEvent("setting_aboutus_officialweb");
    }

    private void openStatement() {
        BrowserUtils.openUrl(getString(R.string.statement_use_url_webshare));
        EventLogger.logEvent("aboutus_use_statement");
    }

    private void openPrivateStatement() {
        BrowserUtils.openUrl(getString(R.string.statement_privacy_url_airpush));
        EventLogger.logEvent("aboutus_privacy_statement");
    }

    

    private void openUpdate() {
        // When online, UpdateActivity always opens and runs its own check. When offline, it opens
        // only if the cached info is newer, e.g. cached 42 against installed 41; otherwise a
        // network-error toast is shown.
        if (NetworkHelper.isConnected()) {
            startUpdateActivity();
        } else {
            UpdateInfo newVersionInfo = ShareStateNotifier.getInstance().getUpdateInfo();
            if (newVersionInfo == null || newVersionInfo.versionCode <= AppInfo.getVersionCode()) {
                ToastUtil.show(R.string.comm_network_error);
            } else {
                startUpdateActivity();
            }
        }
    }

    private void startUpdateActivity() {
        // Each of the three screens opened from here passes the same animation argument 11.
        startActivityWithAnim(new Intent(this, UpdateActivity.class), 11);
    }

    private void startVersionChangeActivity() {
        startActivityWithAnim(new Intent(this, VersionChangeActivity.class), 11);
        EventLogger.logEvent("setting_aboutus_historyversion");
    }
    
    private void startBdActivity() {
        startActivityWithAnim(new Intent(this, BdActivity.class), 11);
        EventLogger.logEvent("setting_aboutus_bd");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_aboutus;
    }
}
