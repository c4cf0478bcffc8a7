/*
 * Waits for authentication of a link read from a QR code. initData passes the intent's
 * "data_web_qrcode" extra to ScanManager.startScan and arms a 28-second timeout whose dialog backs
 * out of the screen. Auth events decide the rest: a failure or an invalid code shows a dialog that
 * finishes the activity, but only while this activity is on top. Going offline or starting to
 * share finishes it directly. Leaving by back press stops ScanManager's scan and logs
 * "link_auth_back".
 */
package com.brivanix.kuaiya.web.ui.link.scan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.activity.ActivityUtils;
import com.brivanix.kuaiya.ws.base.thread.handler.WeakHandler;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.auth.AuthEventManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.connection.ConnectionEventManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.share.ShareStateManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.scan.ScanManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request.WebRequestHandler;

public class AuthActivity extends BaseActivity {

    /**
     * Message code for the timeout; TimeoutHandler ignores any other value.
     */
    private static final int MSG_TIMEOUT = 1;

    private TitleView mTitleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth;
    }


    @Override
    public void initViews() {

        initTitleView();
    }

    @Override
    protected void initTitleView() {
        mTitleView = (TitleView) findViewById(com.omniashare.airpush.R.id.titleview);
        mTitleView.setOnTitleViewListener(new TitleListenerAdapter() {

            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

    }

    @SuppressLint("HandlerLeak")
    @Override
    public void initData() {
        // The scan is started before the timeout is armed, so the 28 seconds count from the start
        // request.
        processQrCode();
        startTimeout();
    }

    private void processQrCode() {

        Intent intent = getIntent();
        // Without an intent nothing is started, yet startTimeout still runs, so the timeout dialog
        // still appears after 28 seconds.
        if (null != intent) {
            String location = intent.getStringExtra("data_web_qrcode");

            ScanManager.getInstance().startScan(location);

        }
    }


    /**
     * Created only in startTimeout; onDestroy uses it without a null check, so initData must have
     * run before the activity is destroyed.
     */
    private Handler mTimeoutHandler;

    private static class TimeoutHandler extends WeakHandler<AuthActivity> {

        TimeoutHandler(AuthActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // The owner is fetched on each message and checked with ActivityUtils.isFinished, so a
            // timeout that fires after the screen has finished builds no dialog.
            final AuthActivity activity = getOwner();
            if (ActivityUtils.isFinished(activity)) {
                return;
            }

            if (msg.what == MSG_TIMEOUT) {

                MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(activity);
                builder.setTitle(R.string.auth_fail_reason_timeout_dialog_title);
                builder.setMessage(R.string.auth_fail_reason_timeout_dialog_tip);
                builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.PRESS_BLUE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through onBackPressed rather than finish, so the scan is stopped
                        // and the back event logged just as for a manual back.
                        activity.onBackPressed();
                    }
                });
                // Not cancelable: the confirm button is the only way out of the dialog.
                builder.setCancelable(false);
                builder.show();

            }

        }
    }

    private void startTimeout() {
        // init timeout
        mTimeoutHandler = new TimeoutHandler(this);

        // 28 * 1000 = 28000 ms until MSG_TIMEOUT is delivered, unless onDestroy removes it first.
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 28 * 1000);

    }


    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        getEventListenerProxy().register(AuthEventManager.getInstance(), new AuthEventManager.AuthEventListener() {

            @Override
            public void onAuthStart() {

            }

            @Override
            public void onAuthSuccess() {

            }

            @Override
            public void onAuthFail() {
                // Failure events are ignored unless ActivityHolder reports this class as the top
                // activity, so no dialog is shown and nothing is logged while another screen
                // covers it.
                if (ActivityHolder.getTopActivity().getClass() != AuthActivity.class) {
                    return;
                }

                showFailDialog(R.string.auth_fail_reason_scan_fail);

                EventLogger.logEvent("link_auth_fail");
            }

            @Override
            public void onQrcodeInvalid() {
                if (ActivityHolder.getTopActivity().getClass() != AuthActivity.class) {
                    return;
                }

                showFailDialog(R.string.auth_fail_reason_qrcode_invalid);
                EventLogger.logEvent("link_auth_fail");
            }

            // Builds the dialog inside runOnUiThread, so the listener may be called from any
            // thread. Its confirm button calls finish directly, so unlike the timeout path it
            // neither stops the scan nor logs the back event.
            private void showFailDialog(final int messageId) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(AuthActivity.this);
                        builder.setTitle(R.string.comm_tip);
                        builder.setMessage(messageId);
                        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.PRESS_BLUE, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }

                });
            }


        });


        // finish when the connection goes offline
        getEventListenerProxy().register(ConnectionEventManager.getInstance(), new ConnectionEventManager.ConnectionListener() {

            @Override
            public void onOnlineChanged(boolean isOnline) {

                // Only a switch to offline finishes the screen; coming online is ignored.
                if (!isOnline) {
                    finish();
                }

            }

            @Override
            public void onSocketRequest(WebRequestHandler handler, ConnectionEventManager.SocketConnection connForWsSocket) {

            }
        });

        getEventListenerProxy().register(ShareStateManager.getInstance(), new ShareStateManager.ShareEventListener() {

            @Override
            public void onShareStateChanged(boolean isShared) {

                // A change to shared finishes the screen; a change to not shared is ignored.
                if (isShared) {
                    finish();
                }
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a pending timeout so its dialog is not built for a screen that is going away.
        mTimeoutHandler.removeMessages(MSG_TIMEOUT);
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the scan is stopped and the back event logged. Both the title
        // back button and the timeout dialog end up here.
        super.onBackPressed();

        ScanManager.getInstance().stopScan();

        EventLogger.logEvent("link_auth_back");
    }
}
