/*
 * Switches the link step between a manual panel and a scan panel, based on a periodic connection
 * check, and turns a scan into an authorization step. Both panels use this fragment as their
 * ScanProxy, so either one can open ScanActivity. An OK result with request code 3 starts
 * AuthActivity for result with code 11, carrying the scanned text. The check runs in a
 * WeakOwnerTask that reads the owner afresh on each tick.
 */
package com.brivanix.kuaiya.web.ui.link.inner.step;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.link.inner.step.manualView.LinkStepManualView;
import com.brivanix.kuaiya.web.ui.link.scan.AuthActivity;
import com.brivanix.kuaiya.web.ui.link.scan.ScanActivity;
import com.brivanix.kuaiya.ws.base.network.NetworkHelper;
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager;
import com.brivanix.kuaiya.ws.base.network.WifiUtils;
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager;

public class LinkStepFragment extends BaseFragment implements ScanProxy {

    private LinkStepManualView manualView;
    private LinkStepScanView scanView;

    @Override
    public void initViews() {
        View contentView = getView();
        manualView = contentView.findViewById(R.id.linkstep_manualview);
        manualView.setOnScanProxy(this);
        scanView = contentView.findViewById(R.id.linkstep_scanview);
        scanView.setOnScanProxy(this);
    }

    @Override
    public void createHandler() {
        // Starts polling with a period of 200; each tick runs onRefresh below.
        refreshLoader = new ConnectionCheckTask(this,200);
    }

    private void showManualState() {
        scanView.setVisibility(View.GONE);
        manualView.setVisibility(View.VISIBLE);
        // The manual panel's timeout is stopped on every tick that finds a local link, not only on
        // the first switch.
        manualView.stopTimeout();
    }

    private void showScanState() {
        manualView.setVisibility(View.GONE);
        scanView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            manualView.hideScanButton();
        }
    }

    @Override
    public void requestScan() {
        ScanActivity.launchScan(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 3 && resultCode == Activity.RESULT_OK) {
            try {
                // A missing Intent yields an empty string, so AuthActivity is still started with
                // an empty code rather than failing here.
                String qrcode = data != null ? data.getStringExtra("data_scan_web_qrcode") : "";
                Intent intent = new Intent(getActivity(), AuthActivity.class);
                intent.putExtra("data_web_qrcode", qrcode);
                launchActivityForResult(intent, 11);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_link_step;
    }

    private static class ConnectionCheckTask extends WeakOwnerTask<LinkStepFragment> {

        ConnectionCheckTask(LinkStepFragment owner, int taskPeriod) {
            super(owner, taskPeriod);
        }

        private boolean isFragmentInvalid(LinkStepFragment fragment) {
            // A cleared weak reference gives null, and a destroyed fragment is skipped too, so no
            // view is touched after teardown.
            return fragment == null || fragment.destroyed;
        }

        @Override
        public void onRefresh() {
            LinkStepFragment fragment = getOwner();
            if(isFragmentInvalid(fragment)) {
                return;
            }

            // Each flag needs both the reported type code and a live check from the matching
            // manager. For example, a type of 2 while WifiDirectManager reports no connection sets
            // no flag.
            int networkType = NetworkTypeManager.getInstance().getNetworkType();
            boolean isWifiConnected = networkType == 0
                    && WifiUtils.isWifiConnected();
            boolean isUsbConnected = networkType == 2
                    && WifiDirectManager.getInstance().isConnected();
            boolean isHotspotConnected = networkType == 1
                    && WifiApManager.INSTANCE.isActive();
            boolean is4GConnected = networkType == 3
                    && NetworkHelper.isMobileConnected();
            // Local links take priority over mobile. When no flag is true, neither method runs and
            // the current panel stays as it was.
            if(isWifiConnected || isUsbConnected || isHotspotConnected) {
                fragment.showManualState();
            } else if(is4GConnected){
                fragment.showScanState();
            }
        }
    }
}
