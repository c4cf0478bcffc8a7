/*
 * Shows the linked state. A periodic task and every language change call refreshLinkInfo, which
 * picks a mode label and picture from the active connection kind and shows the exit button.
 * Tapping exit opens a confirmation dialog whose positive action disconnects through
 * ConnectionManager, hides the button and logs an event. The button is also hidden when sharing
 * stops, through a ShareStateManager listener registered with the language listener on the
 * fragment's event proxy. The refresh task keeps only a weak owner reference and skips ticks once
 * the fragment is gone or destroyed.
 */
package com.brivanix.kuaiya.web.ui.link.inner.success;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageChangeNotifier;
import com.brivanix.kuaiya.ws.base.anim.AnimationUtils;
import com.brivanix.kuaiya.ws.base.network.NetworkHelper;
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager;
import com.brivanix.kuaiya.ws.base.network.WifiUtils;
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.view.fab.Fab;
import com.brivanix.kuaiya.ws.component.view.tipview.TipView;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.share.ShareStateManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request.WebRequestHandler;

public class LinkSuccessFragment extends BaseFragment {

    private TipView tipView;
    private TextView modeText;
    private ImageView modeImage;
    private TextView deviceInfoText;
    private Fab exitFab;

    @Override
    public void initViews() {
        findViews();
    }

    private void findViews() {
        View root = getView();
        tipView = root.findViewById(R.id.tipview_success);
        modeText = root.findViewById(R.id.textview_linkmode);
        modeImage = root.findViewById(R.id.imageview_link);
        deviceInfoText = root.findViewById(R.id.textview_link_deviceinfo);
        exitFab = root.findViewById(R.id.fab_exit);
        // The exit icon is tinted white, and its clicks go to this fragment's onClick.
        exitFab.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_link_exit, R.color.white));
        exitFab.setOnClickListener(this);
    }

    @Override
    protected void registerEventListeners() {
        // Calls super first so any registration done by the base class still happens.
        super.registerEventListeners();
        getEventListenerProxy().register(ShareStateManager.getInstance(), new ShareStateManager.ShareEventListener() {
            @Override
            public void onShareStateChanged(boolean isSharing) {
                // Only the end of sharing is acted on; a share starting changes nothing here.
                if(!isSharing) {
                    AnimationUtils.hide(exitFab);
                }
            }
        });

        getEventListenerProxy().register(LanguageChangeNotifier.getInstance(), new LanguageChangeNotifier.LanguageChangeListener() {
            @Override
            public void onLanguageChanged(boolean isRTL) {
                tipView.setTitle(R.string.link_success_linked);
                refreshLinkInfo();
            }
        });
    }

    @Override
    public void createHandler() {
        // Refreshes the link details with a period of 200, so the view follows connection changes
        // without listening to each manager.
        refreshLoader = new LinkInfoRefreshTask(this, 200);
    }

    private void refreshLinkInfo() {
        // Phone mode only selects the matching _phone picture in each branch; the mode text stays
        // the same.
        boolean isPhoneMode = ConnectionManager.getInstance().isPhoneMode();
        // Branches are tried in order, and each needs both the link kind from ConnectionManager
        // and a live check. Wi-Fi with a valid request handler is labelled cloud mode; without one
        // it is labelled local mode.
        if(ConnectionManager.getInstance().isWifiLink()
                && WifiUtils.isWifiConnected()) {
            if(ConnectionManager.getInstance().hasValidRequestHandler()) {
                modeText.setText(R.string.link_success_wlan_cloud_mode);
                int imageRes = isPhoneMode ? R.drawable.img_linked_wlan_cloud_phone
                        : R.drawable.img_linked_wlan_cloud;
                modeImage.setImageResource(imageRes);
            } else {
                modeText.setText(R.string.link_success_wlan_local_mode);
                int imageRes = isPhoneMode ? R.drawable.img_linked_wlan_local_phone
                        : R.drawable.img_linked_wlan_local;
                modeImage.setImageResource(imageRes);
            }
        } else if(ConnectionManager.getInstance().isHotspotLink()
                && WifiApManager.INSTANCE.isActive()) {
            modeText.setText(R.string.link_success_wifiap_mode);
            int imageRes = isPhoneMode ? R.drawable.img_linked_hotspot_phone
                    : R.drawable.img_linked_hotspot;
            modeImage.setImageResource(imageRes);
        } else if(ConnectionManager.getInstance().isWifiDirectLink()
                && WifiDirectManager.getInstance().isConnected()) {
            modeText.setText(R.string.link_success_wifidirect_mode);
            int imageRes = isPhoneMode ? R.drawable.img_linked_hotspot_phone
                    : R.drawable.img_linked_hotspot;
            modeImage.setImageResource(imageRes);
        } else if(ConnectionManager.getInstance().isEthernetLink()
                && NetworkHelper.isMobileConnected()) {
            modeText.setText(R.string.link_success_4g_mode);
            int imageRes = isPhoneMode ? R.drawable.img_linked_4g_phone
                    : R.drawable.img_linked_4g;
            modeImage.setImageResource(imageRes);
        }
        // The device info is the handler's toString inserted into the format string; with no
        // handler, the old text remains.
        WebRequestHandler requestHandler = ConnectionManager.getInstance().getRequestHandler();
        if(requestHandler != null) {
            deviceInfoText.setText(String.format(getString(R.string.link_success_deviceinfo),
                    requestHandler.toString()));
        }
        // The exit button is shown on every refresh, so a hide caused by sharing stopping lasts
        // only until the next tick.
        AnimationUtils.show(exitFab);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fab_exit) {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(R.string.link_success_break);
        builder.setMessage(R.string.link_success_exit_tip);
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming disconnects first, then hides the button and logs link_exit_by_app.
                ConnectionManager.getInstance().disconnect();
                AnimationUtils.hide(exitFab);
                EventLogger.logEvent("link_exit_by_app");
            }
        });
        builder.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_link_success;
    }

    private static class LinkInfoRefreshTask extends WeakOwnerTask<LinkSuccessFragment> {

        LinkInfoRefreshTask(LinkSuccessFragment owner, int taskPeriod) {
            super(owner, taskPeriod);
        }

        private boolean isFragmentInvalid(LinkSuccessFragment fragment) {
            // Same guard as the step screen's task: a cleared weak reference or a destroyed
            // fragment ends the tick before any view is touched.
            return fragment == null || fragment.destroyed;
        }

        @Override
        public void onRefresh() {
            LinkSuccessFragment fragment = getOwner();
            if(isFragmentInvalid(fragment)) {
                return;
            }

            fragment.refreshLinkInfo();
        }
    }
}
