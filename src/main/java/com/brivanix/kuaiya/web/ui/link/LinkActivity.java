/*
 * Wraps a HomeLinkFragment and closes itself once sharing connects. startLink launches it for
 * result code 12 and passes a shake flag in the intent. readIntentExtras reads the flag, and
 * onInitFinished may then show a one-time shake tip. When sharing reports connected, message 0 is
 * posted with a 300 ms delay through LinkActivityHandler, which calls finishActivity. As a
 * LinkCallback, refresh also finishes the activity; HomeLinkFragment's back button calls it.
 */
package com.brivanix.kuaiya.web.ui.link;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;
import com.brivanix.kuaiya.ws.base.activity.ActivityUtils;
import com.brivanix.kuaiya.ws.base.thread.handler.WeakHandler;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.activity.wrapper.FragmentWrapperActivity;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.share.ShareStateManager;

public class LinkActivity extends FragmentWrapperActivity implements LinkCallback {

    private boolean shakeRequested;
    /**
     * handleMessage checks ActivityUtils.isFinished on the owner first, so a message arriving
     * after the activity has finished does nothing.
     */
    private static class LinkActivityHandler extends WeakHandler<LinkActivity> {
        private LinkActivityHandler(LinkActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LinkActivity activity = getOwner();
            if (ActivityUtils.isFinished(activity)) {
                return;
            }

            if (msg.what == 0) {
                activity.finishActivity();
            }
        }
    }

    private LinkActivityHandler handler;

    public static void startLink(BaseActivity activity){
        startLink(activity, false);
    }

    public static void startLink(BaseActivity activity, boolean needShake){
        Intent intent = new Intent(activity, LinkActivity.class);
        // The key must match the one readIntentExtras reads.
        intent.putExtra("intent_extra_shake", needShake);
        activity.launchActivityForResult(intent, 12);
    }

    @Override
    protected BaseFragment createFragment() {
        return new HomeLinkFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "HomeLinkFragment";
    }

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        getEventListenerProxy().register(ShareStateManager.getInstance(), new ShareStateManager.ShareEventListener() {
            @Override
            public void onShareStateChanged(boolean isConnected) {
                if (isConnected) {
                    // The handler is created once and reused. Each connected event queues another
                    // message 0, and after the first one finishes the activity the rest are
                    // ignored.
                    if (handler == null) {
                        handler = new LinkActivityHandler(LinkActivity.this);
                    }
                    handler.sendEmptyMessageDelayed(0, 300);
                }
            }
        });
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra counts as false, so no tip is shown.
            shakeRequested = intent.getBooleanExtra("intent_extra_shake", false);
        }
    }

    @Override
    public void onInitFinished() {
        super.onInitFinished();
        // The tip shows only for a shake launch and only while the setting says it has not been
        // shown.
        if(shakeRequested && !SettingPreferences.getInstance().isLinkFirstShakeTipShown()){
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
            builder.setTitle(R.string.setting_link_first_shake_title);
            builder.setMessage(R.string.setting_link_first_shake_message);
            builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.PRESS_BLUE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only confirming marks the tip as shown. With the dialog set non-cancelable,
                    // it appears on every shake launch until it is confirmed.
                    SettingPreferences.getInstance().markLinkFirstShakeTipShown();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Any Exception or Error thrown while finishing is only logged.
     */
    public void finishActivity() {
        try {
            finish();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        finishActivity();
    }
}
