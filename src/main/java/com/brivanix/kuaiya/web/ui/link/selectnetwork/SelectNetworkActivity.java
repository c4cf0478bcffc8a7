/*
 * Lets the user choose one of four connection modes for the link: WLAN, Wi-Fi hotspot, Wi-Fi
 * Direct or 4G, each shown as a SelectNetworkItemView and keyed by the integer types 0 to 3. On
 * start it highlights the type currently stored in NetworkTypeManager and hides the hotspot and
 * Wi-Fi Direct rows when the device reports no support for them. Taps on the WLAN or hotspot row
 * go through LocationPermissionHelper first, while the other two rows switch at once.
 * switchNetwork either just closes the screen when the choice is unchanged, or stores the new
 * type, moves the highlight, logs an event and finishes with RESULT_OK.
 */
package com.brivanix.kuaiya.web.ui.link.selectnetwork;

import android.app.Activity;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.LocationPermissionHelper;
import com.brivanix.kuaiya.web.ui.view.selectNetworkItem.SelectNetworkItemView;
import com.brivanix.kuaiya.ws.base.network.wifiap.HotspotSupport;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class SelectNetworkActivity extends BaseActivity {

    /**
     * All four rows are assigned in initItemViews, and clearSelection and getItemView dereference
     * them without null checks, so initItemViews must run before any selection call.
     */
    private SelectNetworkItemView wlanItemView, wifiApItemView, wifiDirectItemView, item4gView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_network;
    }

    @Override
    public void initViews() {
        initTitleView();
        initItemViews();
    }

    @Override
    protected void initTitleView() {
        // The title's back click closes the screen without setting any result.
        TitleView titleView = (TitleView) findViewById(com.omniashare.airpush.R.id.m4);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    /**
     * Binds each row, tints its icon with the same color and routes its clicks to this activity's
     * onClick. The stored type is highlighted before the support checks hide rows, so a hidden row
     * can still hold the selected state if its type is the stored one.
     */
    private void initItemViews() {
        wlanItemView = findViewById(R.id.itemview_wlan);
        wlanItemView.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_link_wlan, R.color.black_600));
        wlanItemView.setOnClickListener(this);

        wifiApItemView = findViewById(R.id.itemview_wifiap);
        wifiApItemView.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_link_wifiap, R.color.black_600));
        wifiApItemView.setOnClickListener(this);

        wifiDirectItemView = findViewById(R.id.itemview_wifidirect);
        wifiDirectItemView.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_link_wifidirect, R.color.black_600));
        wifiDirectItemView.setOnClickListener(this);

        item4gView = findViewById(R.id.itemview_4g);
        item4gView.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_link_4g, R.color.black_600));
        item4gView.setOnClickListener(this);

        // init
        selectItem(NetworkTypeManager.getInstance().getNetworkType());

        // filter
        if (!HotspotSupport.isSupported()) {
            wifiApItemView.setVisibility(View.GONE);
        }
        if (!ActivityManagers.isWifiDirectSupported(this)) {
            wifiDirectItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a type to its row: 0 is WLAN, 1 hotspot, 2 Wi-Fi Direct and 3 4G. Any other value
     * yields null, which selectItem ignores, so an unknown stored type leaves no row highlighted.
     */
    private SelectNetworkItemView getItemView(int type) {
        switch (type) {
            case 0:
                return wlanItemView;
            case 1:
                return wifiApItemView;
            case 2:
                return wifiDirectItemView;
            case 3:
                return item4gView;
        }

        return null;
    }

    /**
     * Unselects every row so that, after selectItem, exactly one row shows as selected.
     */
    private void clearSelection() {
        wlanItemView.setSelected(false);
        wifiApItemView.setSelected(false);
        wifiDirectItemView.setSelected(false);
        item4gView.setSelected(false);
    }

    private void selectItem(int type) {
        SelectNetworkItemView itemView = getItemView(type);
        if (itemView != null) {
            itemView.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The WLAN and hotspot switches happen only inside the callback passed to checkLocation,
        // so they run only when that helper invokes it.
        int id = view.getId();
        switch (id) {
            case R.id.itemview_wlan:
                LocationPermissionHelper.INSTANCE.checkLocation(this, true, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        switchNetwork(0);
                        return null;
                    }
                });
                break;
            case R.id.itemview_wifiap:
                LocationPermissionHelper.INSTANCE.checkLocation(this, true, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        switchNetwork(1);
                        return null;
                    }
                });
                break;
            case R.id.itemview_wifidirect:
                // Wi-Fi Direct and 4G skip the location check and switch immediately.
                switchNetwork(2);
                break;
            case R.id.itemview_4g:
                switchNetwork(3);
                break;
        }
    }

    /**
     * Re-picking the current type only closes the screen, with no result set. Otherwise the new
     * type is stored first, the highlight is moved, the type number is logged with the event, and
     * RESULT_OK is set before finish. For example, with type 0 stored and a tap on 4G, the stored
     * type becomes 3, row 3 is highlighted and the caller receives RESULT_OK.
     */
    private void switchNetwork(int network) {
        if (network == NetworkTypeManager.getInstance().getNetworkType()) {
            finish();
        } else {
            NetworkTypeManager.getInstance().setNetworkType(network);
            clearSelection();
            selectItem(network);

            EventLogger.logEvent("link_switch_network", network);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
