/*
 * Checks for a newer app version and offers to install it. registerEventListeners subscribes to
 * UpdateEventObservable first and then starts a check, and each callback returns early once the
 * activity is destroyed and otherwise posts its view changes with runOnUiThread. A network error
 * or a null result falls back to the cached info through loadLatestVersion; a newer version is
 * stored in latestVersion and revealed by showNewVersionInfo. The update button passes
 * latestVersion to ShareStateNotifier.startUpdate and closes the screen when that returns true.
 */
package com.brivanix.kuaiya.web.ui.aboutus;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.update.ShareStateNotifier;
import com.brivanix.kuaiya.ws.component.update.UpdateEventObservable;
import com.brivanix.kuaiya.ws.component.update.UpdateInfo;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.view.wsbutton.WsButton;

public class UpdateActivity extends BaseActivity {
    private TitleView titleView;

    private ItemView currentVersionItem;
    private TextView checkStateText;
    private LinearLayout updateInfoLayout;
    private TextView updateInfoText;
    private WsButton updateButton;

    /**
     * Stays null until a newer version is found, either live or from the cache; the update button
     * passes its current value on.
     */
    private UpdateInfo latestVersion;
    
    @Override
    public void initViews() {
        initTitleView();
        
        currentVersionItem = (ItemView) findViewById(R.id.itemview_current_version);
        currentVersionItem.setTitle(String.format(getString(R.string.comm_update_current_version), AppInfo.getVersionName()));
        checkStateText = (TextView) findViewById(R.id.textview_check_state);
        updateInfoLayout = (LinearLayout) findViewById(R.id.layout_update_info);
        updateInfoText = (TextView) findViewById(R.id.textview_update_info);
        updateButton = (WsButton) findViewById(R.id.button_update);
        updateButton.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        titleView = (TitleView) findViewById(com.omniashare.airpush.R.id.title_view);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();

        getEventListenerProxy().register(UpdateEventObservable.getInstance(), new UpdateEventObservable.Listener() {
            @Override
            public void onNetworkError() {
                // destroyed is checked before posting, so no view is touched after teardown.
                if (destroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkStateText.setText(R.string.comm_network_error);
                        loadLatestVersion();
                    }
                });
            }

            @Override
            public void onChecking() {
                if (destroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkStateText.setText(R.string.comm_update_checking);
                    }
                });
            }

            @Override
            public void onResult(final UpdateInfo info) {
                if (destroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is treated as a failed lookup, and the cached info may
                        // still show a newer version.
                        if (info == null) {
                            checkStateText.setText(R.string.comm_update_get_version_info_error);
                            loadLatestVersion();
                        } else if (info.versionCode <= AppInfo.getVersionCode()) {
                            checkStateText.setText(R.string.comm_update_already_newest_version);
                        } else {
                            // 检测到新版本
                            latestVersion = info;
                            showNewVersionInfo();
                        }
                    }
                });
            }
        });
        // Called after the listener is registered, so the listener is already in place for the
        // events this check raises.
        ShareStateNotifier.checkUpdate(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_update:
                // The screen stays open when startUpdate returns false, so the user can try again.
                if (ShareStateNotifier.startUpdate(latestVersion, true)) {
                    super.onBackPressed();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        latestVersion = null;
    }

    private void loadLatestVersion() {
        latestVersion = ShareStateNotifier.getInstance().getUpdateInfo();
        // 检测到新版本
        if (latestVersion != null && latestVersion.versionCode > AppInfo.getVersionCode()) {
            showNewVersionInfo();
        }
    }

    private void showNewVersionInfo() {
        // Both callers set latestVersion to a non-null, newer UpdateInfo just before this runs.
        checkStateText.setText(String.format(getString(R.string.comm_update_new_version_info), latestVersion.versionName));
        updateInfoText.setText(latestVersion.description);
        updateInfoLayout.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update;
    }
}
