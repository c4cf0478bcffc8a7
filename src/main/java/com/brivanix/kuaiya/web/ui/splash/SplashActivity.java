/*
 * Shows a launch screen with the app name and version, then opens HomeActivity after a 1.5-second
 * delay and finishes itself. onCreate exits early when another activity is already on top, so a
 * relaunch does not stack a second splash over a running app. onResume schedules the delay only
 * once, through a handler that holds the activity weakly and drops the message if the activity is
 * gone or destroyed.
 */
package com.brivanix.kuaiya.web.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageManager;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.thread.handler.WeakHandler;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;

public class SplashActivity extends BaseActivity {
    private final int splashDelayMs = 1500;

    private boolean launched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and language are set before super.onCreate so they are in place before any
        // view is created.
        setTheme(R.style.AppTheme);
        LanguageManager.applyIfChanged();
        super.onCreate(savedInstanceState);

        if(ActivityHolder.getTopActivity() != null) {  // avoid restart activity
            finish();
            return;
        }

        try {
            // 根据状态栏高度，调整启动窗口图片位置
            ImageView imageView = this.findViewById(com.omniashare.airpush.R.id.cx);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // The image is raised by the status bar height: a 200 px dimension with a 60 px status
            // bar gives a top margin of 140 px.
            params.topMargin = this.getResources().getDimensionPixelSize(R.dimen.splash_window_img_margin_top) - DimensionUtil.getInstance().getStatusBarHeight();
            imageView.setLayoutParams(params);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initViews() {
        try {
            TextView tv = findViewById(R.id.textview_version_name);
            tv.setText(AppInfo.getAppName().concat(" v").concat(AppInfo.getVersionName()));
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag stops a later onResume, such as one after returning from another screen, from
        // scheduling a second launch of HomeActivity.
        if(!launched) {
            launched = true;
            scheduleHome();
        }
    }

    private void scheduleHome() {
        new SplashHandler(this).sendEmptyMessageDelayed(1, splashDelayMs);
    }

    /**
     * The empty body ignores the back key, so the splash cannot be left before the home screen
     * opens.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected int getStatusBarColorResId() {
        return R.color.white;
    }

    private static class SplashHandler extends WeakHandler<SplashActivity> {
        SplashHandler(SplashActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = getOwner();
            // If the activity was collected or destroyed during the delay, the message is dropped
            // and nothing is started.
            if(activity == null || activity.destroyed)
                return;

            if(msg.what == 1) {
                activity.startActivityWithAnim(new Intent(activity, HomeActivity.class), 12);
                activity.finish();
            }
        }
    }
}
