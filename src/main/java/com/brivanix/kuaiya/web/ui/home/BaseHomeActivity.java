/*
 * Hosts the home screen's shared behaviour: it forwards incoming share and view intents to other
 * screens, tracks the connection state, and shows or hides the link panel, while subclasses decide
 * how the panel is attached and removed. Connection changes arrive through a ShareStateManager
 * listener, which plays a sound on connect and then calls onLinkStateChanged, or marks the change
 * as pending while the activity is in the background. A connect posts a delayed message to
 * LinkFragmentHandler, which dismisses the panel. Back-press exits go through exitApp, and
 * destroying this activity ends the whole process.
 */
package com.brivanix.kuaiya.web.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.application.AppCleaner;
import com.brivanix.kuaiya.web.application.LocationPermissionHelper;
import com.brivanix.kuaiya.web.ui.camera.CameraActivity;
import com.brivanix.kuaiya.web.ui.link.BaseLinkFragment;
import com.brivanix.kuaiya.web.ui.link.HomeLinkFragment;
import com.brivanix.kuaiya.web.ui.link.LinkCallback;
import com.brivanix.kuaiya.web.ui.link.LinkSoundPlayer;
import com.brivanix.kuaiya.web.ui.link.shake.ShakeToLink;
import com.brivanix.kuaiya.web.ui.link.shareSend.LinkAndSendActivity;
import com.brivanix.kuaiya.web.ui.message.MessageActivity;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageManager;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.ws.base.activity.ActivityUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.thread.handler.WeakHandler;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.gdpr.GdprManager;
import com.brivanix.kuaiya.ws.component.update.ShareStateNotifier;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.share.ShareStateManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.umeng.analytics.MobclickAgent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class BaseHomeActivity extends BaseActivity implements LinkCallback {

    /**
     * Filled lazily by ensureLinkFragment, which reuses a fragment the fragment manager already
     * holds under linkFragmentTag.
     */
    protected HomeLinkFragment linkFragment;
    protected final String linkFragmentTag = "LinkFragment";
    /**
     * Only attachLinkFragment in the subclass sets this true; dismissLinkFragment and refresh set
     * it false. openLinkFragment and dismissLinkFragment check it so they skip repeated calls.
     */
    protected boolean linkFragmentShown = false;
    /**
     * Stays null until onInitFinished creates it.
     */
    private LinkFragmentHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHolder.onPreCreate((Activity) this);
        LanguageManager.applyIfChanged();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void readIntentExtras() {
        // The launch intent and any later intent from onNewIntent take the same handleIntent path.
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * ACTION_SEND or ACTION_SEND_MULTIPLE of type text/plain goes to MessageActivity, and any
     * other send type goes to LinkAndSendActivity. ACTION_VIEW goes to SendMediaActivity with its
     * data and send position 7. All other actions are ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            if (AppSettingsUtil.matchesAction(intent, Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE)) {
                // 处理发送文件和文字
                if ("text/plain".equals(intent.getType())) {
                    Intent sendIntent = new Intent(BaseHomeActivity.this, MessageActivity.class);
                    sendIntent.setAction(intent.getAction());
                    Bundle extras = intent.getExtras();
                    // Extras are copied only when present, so an intent without extras still gets
                    // forwarded.
                    if (extras != null) {
                        sendIntent.putExtras(extras);
                    }
                    startActivityWithAnim(sendIntent, 12);
                } else {
                    Intent sendIntent = new Intent(BaseHomeActivity.this, LinkAndSendActivity.class);
                    sendIntent.setAction(intent.getAction());
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        sendIntent.putExtras(extras);
                    }
                    startActivityWithAnim(sendIntent, 12);
                }
            } else if (AppSettingsUtil.matchesAction(intent, Intent.ACTION_VIEW)) {
                // Only the action and data URI are carried over here, not the extras.
                Intent viewIntent = new Intent(BaseHomeActivity.this, SendMediaActivity.class);
                viewIntent.setAction(intent.getAction());
                viewIntent.setData(intent.getData());
                viewIntent.putExtra("intent_data_send_pos", 7);
                startActivityWithAnim(viewIntent, 11);
            }
        } catch (Exception | Error e) {
            // Every Exception and Error is caught and logged, so a malformed incoming intent does
            // not crash the home screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onInitFinished() {
        super.onInitFinished();
        // Created before the state check below, because onLinkStateChanged posts to this handler.
        handler = new LinkFragmentHandler(this);
        ensureLinkFragment();
        ConnectionManager manager = ConnectionManager.getInstance();
        // If a device is already connected when the screen starts, this applies the connected
        // state at once instead of waiting for the next event.
        if (manager.hasDevices()) {
            onLinkStateChanged(true);
        }
        ShareStateNotifier.setState(false);
        ShakeToLink.INSTANCE.start();
        // The GDPR prompt is shown only when AdPolicy reports that memory is not low.
        if (AdPolicy.INSTANCE.isNotLowMemory()) {
            GdprManager.INSTANCE.show(this);
        }
    }

    /**
     * Set when a share state change arrives while the activity is in the background; onResume
     * consumes it.
     */
    private boolean pendingShareState;

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingShareState) {
            pendingShareState = false;
            // The current state is re-read instead of storing the missed value, so several
            // background changes collapse into the latest state.
            boolean shareState = ConnectionManager.getInstance().hasDevices();
            onLinkStateChanged(shareState);
        }
    }

    /**
     * Only a connect (true) schedules message 0, which dismisses the link panel after 500 ms. A
     * disconnect does nothing here. This needs handler to exist, so it must run after
     * onInitFinished.
     */
    protected void onLinkStateChanged(boolean state) {
        if (state) {
            // Close the link panel shortly after a connection is made
            handler.sendEmptyMessageDelayed(0, 500L);
        }
    }

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        getEventListenerProxy().register(ShareStateManager.getInstance(), new ShareStateManager.ShareEventListener() {
            @Override
            public void onShareStateChanged(boolean state) {
                // The success sound plays even in the background; only the screen update is
                // deferred.
                playSound(state);
                if (isForeground) {
                    BaseHomeActivity.this.onLinkStateChanged(state);
                } else {
                    pendingShareState = true;
                }
            }

            private void playSound(boolean state) {
                if (state) {
                    LinkSoundPlayer.playSuccessSound(BaseHomeActivity.this);
                }
            }
        });
    }

    protected void openCamera() {
        // Nothing happens when the camera is already the top activity, which avoids stacking a
        // second one. The new screen is started from whatever activity is on top.
        if (ActivityHolder.getTopActivity().getClass() != CameraActivity.class) {
            Intent intent = new Intent(this, CameraActivity.class);
            ActivityHolder.getTopActivity().startActivityWithAnim(intent, 11);
        }
    }

    protected void showExitDialog() {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
        builder.setTitle(R.string.comm_exit);
        builder.setMessage(R.string.home_break_link_and_exit);
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });
        builder.show();
    }

    /**
     * Zero means no earlier press has been recorded.
     */
    private long lastBackPressTime = 0L;
    private Toast toast;

    protected void exitOnDoublePress() {
        // The first press shows the toast and records its time. For example, if the first press is
        // at 10000 ms, a press at 11200 ms (1200 ms later, under 2500) exits, while a press at
        // 13000 ms (3000 ms later) shows the toast again and resets the time.
        if (System.currentTimeMillis() - lastBackPressTime < 2500L && lastBackPressTime != 0) {
            // The pending hint is cancelled so it does not stay on screen after exit.
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            exitApp();
        } else {
            try {
                toast = Toast.makeText(getApplicationContext(), R.string.home_press_again_to_exit, Toast.LENGTH_SHORT);
                toast.show();
                lastBackPressTime = System.currentTimeMillis();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    protected void exitApp() {
        try {
            // This calls BaseActivity's onBackPressed, so a subclass override of onBackPressed is
            // not run again.
            super.onBackPressed();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cleanup and the Umeng process-kill notice, System.exit(0) ends the process, so
        // destroying the home screen closes the app.
        new AppCleaner().clean();
        MobclickAgent.onKillProcess(this);
        System.exit(0);
    }

    private void ensureLinkFragment() {
        if (linkFragment == null) {
            // After recreation, reusing the fragment the manager kept under the tag avoids adding
            // a second panel. The cast assumes only a HomeLinkFragment uses this tag.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(linkFragmentTag);
            linkFragment = fragment != null ? (HomeLinkFragment) fragment : new HomeLinkFragment();
        }
    }

    protected HomeLinkFragment getLinkFragment() {
        ensureLinkFragment();
        return linkFragment;
    }

    protected void openLinkFragment() {
        if (linkFragmentShown) {
            return;
        }
        // Whether sharing is already active is passed to the location check; the panel is attached
        // only from the helper's callback.
        final boolean inLink = BaseLinkFragment.isShareActive();
        LocationPermissionHelper.INSTANCE.checkLocation(this, inLink, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                attachLinkFragment();
                return null;
            }
        });
    }

    protected void dismissLinkFragment() {
        if (!linkFragmentShown) {
            return;
        }
        // detachLinkFragment does not reset the flag, so the flag is cleared here after it.
        detachLinkFragment();
        linkFragmentShown = false;
    }

    protected abstract void attachLinkFragment();

    protected abstract void detachLinkFragment();

    public boolean isLinkFragmentShown() {
        return linkFragmentShown;
    }

    @Override
    public void refresh() {
        // Unlike dismissLinkFragment, this detaches without first checking linkFragmentShown.
        detachLinkFragment();
        linkFragmentShown = false;
    }

    @Override
    protected int getFinishAnimationType() {
        return 23;
    }

    private static class LinkFragmentHandler extends WeakHandler<BaseHomeActivity> {

        private LinkFragmentHandler(BaseHomeActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler holds its owner through WeakHandler, and returns early when that owner
            // is finished.
            BaseHomeActivity activity = getOwner();
            if (ActivityUtils.isFinished(activity)) {
                return;
            }
            // Message 0 is the one posted by onLinkStateChanged on connect.
            if (msg.what == 0) {
                try {
                    activity.dismissLinkFragment();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
