/*
 * Concrete share screen with two entries: one opens FreeShareActivity and the other sends the APK
 * over Bluetooth. It shows a QR code of the share link when the base class found one, and drops
 * the base share popup from the title bar's right icon. It also supplies the event ids logged for
 * APK and link sharing.
 */
package com.brivanix.kuaiya.web.ui.shareFriend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.LocationPermissionHelper;
import com.brivanix.kuaiya.ws.base.bluetooth.BluetoothSender;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.popupwindow.DmListPopupWindow;
import com.brivanix.kuaiya.ws.component.qrcode.QrCodeEncoder;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ShareActivity extends BaseShareActivity {
    private TitleView titleView;
    private ItemView freeItemView;
    private ItemView bluetoothItemView;
    private ImageView qrCodeImageView;
    private FrameLayout qrCodeContainer;

    /**
     * Launches with request code 11; any Throwable from launching is printed and swallowed.
     */
    public static void startShare(BaseActivity activity) {
        try {
            Intent intent = new Intent(activity, ShareActivity.class);
            activity.launchActivityForResult(intent, 11);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void initViews() {
        initTitleView();
        freeItemView = (ItemView) findViewById(R.id.itemview_share_free);
        freeItemView.setOnClickListener(this);
        bluetoothItemView = (ItemView) findViewById(R.id.itemview_share_bluetooth);
        bluetoothItemView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // super.initData must run first because it sets shareUrl and hasShareTarget, which
        // showQrCode reads.
        super.initData();
        showQrCode();
    }

    private void showQrCode() {
        // Without a link no QR code is encoded and the container keeps the visibility set by the
        // layout.
        if (hasShareTarget) {
            qrCodeContainer = (FrameLayout) findViewById(R.id.layout_qrcode);
            qrCodeContainer.setVisibility(View.VISIBLE);
            qrCodeImageView = (ImageView) findViewById(com.omniashare.airpush.R.id.dt);
            // Encodes the share link with a fixed colour at a size of 140 by 140.
            Bitmap bitmap = QrCodeEncoder.encode(shareUrl, 0xff424242, 140, 140);
            qrCodeImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void initTitleView() {
        titleView = (TitleView) findViewById(com.omniashare.airpush.R.id.m4);
        titleView.setLeftButtonText(R.string.comm_more);
        titleView.setRightImageView(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_share, R.color.titleview_icon_color));
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onMenuClick() {
                showShareMenu();
            }
        });
    }

    @Override
    protected void showPopup(DmListPopupWindow sharePopupWindow) {
        // The popup hangs from the right title icon, shifted left by 176 dp and up by 4 dp,
        // converted to pixels for the current density.
        sharePopupWindow.showAsDropDown(titleView.getRightImageView(), DimensionUtil.dpToPx(-176), DimensionUtil.dpToPx(-4));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.itemview_share_bluetooth:
            // send apk through bluetooth
            resolveApkPath(new ShareFileCallback() {
                @Override
                public void onFileReady(String path) {
                    BluetoothSender.sendFile(ShareActivity.this, path);
                    EventLogger.logEvent("recommend_send_bluetooth");
                }
            });
            break;
        case R.id.itemview_share_free:
            openFreeShare();
            break;
        default:
            break;
        }
    }

    private void openFreeShare() {
        // The flag tells LocationPermissionHelper whether FreeShareActivity will take the hotspot
        // path; FreeShareActivity is opened only from the callback.
        LocationPermissionHelper.INSTANCE.checkLocation(this, FreeShareActivity.needsFreeShareSetup(this), new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Intent intent = new Intent(ShareActivity.this, FreeShareActivity.class);
                // Uses the same request code 11 as startShare.
                launchActivityForResult(intent, 11);
                EventLogger.logEvent("recommend_click_send_free");
                return null;
            }
        });
    }

    @Override
    protected String getUmengEventIdForShareApk() {
        return "setting_share_apk";
    }

    @Override
    protected String getUmengEventIdForShareLink() {
        return "setting_share_link";
    }
}
