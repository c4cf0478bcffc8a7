/*
 * Screen that brings up a local network so a nearby device can join and fetch this app's APK. It
 * uses a Wi-Fi hotspot or a Wi-Fi Direct group, and shows the network name, password, download
 * link and a QR code of the link. initData picks the path: if either network is already up it only
 * shows the details; otherwise it starts one, asking first for location or write-settings
 * permission on the hotspot path. The details are refreshed when NetworkChangeNotifier reports
 * that the awaited network is up. Lookups run on the task executor and views are set on the main
 * thread. On leaving, a network this screen started is torn down, and once a download was reported
 * the user is asked to confirm first.
 */
package com.brivanix.kuaiya.web.ui.shareFriend;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.ui.view.admob.banner.adWrapperView.BigBannerAdWrapperView;
import com.brivanix.kuaiya.ws.base.clipboard.ClipboardUtils;
import com.brivanix.kuaiya.ws.base.device.DeviceUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager;
import com.brivanix.kuaiya.ws.base.network.monitor.NetworkChangeNotifier;
import com.brivanix.kuaiya.ws.base.network.wifiap.HotspotSupport;
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.progresswheel.ProgressWheel;
import com.brivanix.kuaiya.ws.component.qrcode.QrCodeEncoder;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.apk.ApkDownloadNotifier;
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.HttpRequestFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class FreeShareActivity extends BaseActivity {
    private TitleView titleView;
    private TextView networkNameView;
    private LinearLayout passwordLayout;
    private TextView passwordView;
    private ImageView passwordIconView;
    private TextView linkView;
    private ImageView qrCodeView;
    /**
     * Set when the hotspot path was chosen or found running; the network listener uses it to
     * accept a hotspot coming up, and cleanupAndFinish uses it to stop the hotspot rather than
     * remove the Wi-Fi Direct group.
     */
    private boolean wifiApRequested;
    /**
     * True when a network was already up on entry; leaving then only finishes and leaves that
     * network running.
     */
    private boolean alreadyEnabled;
    /**
     * Set when ApkDownloadNotifier reports a download; back navigation then asks for confirmation
     * before leaving.
     */
    private boolean recommendSent;
    private ProgressWheel loadingWheel;
    private BigBannerAdWrapperView adBanner;

    @Override
    public int getLayoutId() {
        return R.layout.activity_freeshare;
    }

    @Override
    public void initViews() {
        initTitleView();
        networkNameView = (TextView) findViewById(R.id.textview_network_name);

        passwordLayout = (LinearLayout) findViewById(com.omniashare.airpush.R.id.gc);
        passwordView = (TextView) findViewById(com.omniashare.airpush.R.id.ky);
        passwordIconView = (ImageView) findViewById(com.omniashare.airpush.R.id.ds);
        passwordIconView.setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_password, R.color.black_600));
        // Tapping the password row copies the shown password to the clipboard and also offers it
        // through the system share sheet.
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordView.getText().toString();
                ClipboardUtils.copy(password, R.string.comm_password_copied);
                AppSettingsUtil.shareText(password);
            }
        });

        linkView = (TextView) findViewById(com.omniashare.airpush.R.id.lq);
        qrCodeView = (ImageView) findViewById(com.omniashare.airpush.R.id.dt);
        loadingWheel = (ProgressWheel) findViewById(com.omniashare.airpush.R.id.ht);

        // The banner is added only when AdPolicy reports enough memory; otherwise adBanner stays
        // null.
        if (AdPolicy.isNotLowMemory()) {
            setupAd();
        }
    }

    private void setupAd() {
        adBanner = new BigBannerAdWrapperView(this);
        adBanner.mAnimFromBottom = true;
        LinearLayout adBannerLayout = (LinearLayout) findViewById(R.id.layout_ad);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical_below);
        adBannerLayout.addView(adBanner, layoutParams);
    }

    @Override
    public void initData() {
        super.initData();
        boolean wifiApEnabled = WifiApManager.INSTANCE.isActive();
        boolean wifiDirectEnabled = WifiDirectManager.getInstance().isEnabled();
        // An existing network is reused as it is, and alreadyEnabled keeps it running when the
        // screen is left.
        if (wifiApEnabled || wifiDirectEnabled) {
            alreadyEnabled = true;
            // Only a running hotspot marks the hotspot path; with just Wi-Fi Direct up,
            // wifiApRequested stays false.
            if (wifiApEnabled) {
                wifiApRequested = true;
            }
            refreshInfo();
        } else {
            // Where the hotspot is restricted, ActivityManagers chooses between Wi-Fi Direct and
            // the hotspot; otherwise the hotspot is used whenever HotspotSupport reports support,
            // with Wi-Fi Direct as the fallback.
            if (DeviceUtils.isWifiApRestricted()) {
                if (ActivityManagers.shouldUseWifiDirect(this)) {
                    startWifiDirect();
                } else {
                    wifiApRequested = true;
                    checkPermissionsAndStart();
                }
            } else if (HotspotSupport.isSupported()) {
                wifiApRequested = true;
                checkPermissionsAndStart();
            } else {
                startWifiDirect();
            }
        }
    }

    /**
     * Mirrors the choice in initData without starting anything, and returns true only when
     * initData would take the hotspot path through checkPermissionsAndStart. For example, both
     * networks off, no restriction and hotspot support give true, while an active network or a
     * Wi-Fi Direct choice gives false.
     */
    public static boolean needsFreeShareSetup(Context context) {
        boolean wifiApEnabled = WifiApManager.INSTANCE.isActive();
        boolean wifiDirectEnabled = WifiDirectManager.getInstance().isEnabled();
        if (wifiApEnabled || wifiDirectEnabled) {
            return false;
        } else {
            if (DeviceUtils.isWifiApRestricted()) {
                if (ActivityManagers.shouldUseWifiDirect(context)) {
                    return false;
                } else {
                    return true;
                }
            } else if (HotspotSupport.isSupported()) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        getEventListenerProxy().register(NetworkChangeNotifier.getInstance(), new NetworkChangeNotifier.NetworkChangeListener() {
            @Override
            public void onNetworkChange(ArrayList<Integer> list) {
                // Refreshes only when the awaited network is up: a hotspot counts only if it was
                // requested, while an enabled Wi-Fi Direct group always counts. This is also where
                // the progress dialog opened while starting is dismissed.
                if ((wifiApRequested && WifiApManager.INSTANCE.isActive()) || WifiDirectManager.getInstance().isEnabled()) {
                    hideProgressDialog();
                    refreshInfo();
                }
            }
        });
        getEventListenerProxy().register(ApkDownloadNotifier.getInstance(), new ApkDownloadNotifier.Listener() {
            @Override
            public void onApkDownloaded() {
                // From here on, pressing back shows the confirmation dialog.
                recommendSent = true;
                EventLogger.logEvent("recommend_send_free");
            }
        });
    }

    private void refreshInfo() {
        updateNetworkInfo();
        loadQrCode();
    }

    private void updateNetworkInfo() {
        // Hotspot name and password are read on the executor; the Wi-Fi Direct values are read
        // directly on the calling thread.
        if (WifiApManager.INSTANCE.isActive()) {
            Observable.create(new ObservableOnSubscribe<SparseArray<String>>() {
                @Override
                public void subscribe(ObservableEmitter<SparseArray<String>> emitter) {
                    try {
                        // Key 0 holds the network name and key 1 the password; the subscriber
                        // reads them back by the same keys.
                        SparseArray<String> array = new SparseArray<String>();
                        array.put(0, WifiApManager.INSTANCE.getSsid(FreeShareActivity.this));
                        array.put(1, WifiApManager.INSTANCE.getPassword(FreeShareActivity.this));
                        emitter.onNext(array);
                        emitter.onComplete();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            }).subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SparseArray<String>>() {
                @Override
                public void accept(SparseArray<String> array) {
                    try {
                        if (array != null) {
                            networkNameView.setText(array.get(0));
                            setPassword(array.get(1));
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            WifiDirectManager wifiDirectManager = WifiDirectManager.getInstance();
            networkNameView.setText(wifiDirectManager.getNetworkName());
            setPassword(wifiDirectManager.getPassword());
        }
    }

    private void setPassword(String password) {
        // An empty or null password hides the whole row rather than showing a blank value.
        if (!TextUtils.isEmpty(password)) {
            passwordLayout.setVisibility(View.VISIBLE);
            passwordView.setText(password);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }
    }

    private void loadQrCode() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // Starts empty so the finally block always has a value to emit, even if the URL
                // lookup throws.
                String link = "";
                try {
                    if (WifiApManager.INSTANCE.isActive()) {
                        // The base URL depends on which network is active, and the "/apk" path is
                        // appended to it.
                        link = HttpRequestFactory.getWifiApUrl();
                    } else {
                        link = HttpRequestFactory.getWifiDirectUrl();
                    }
                    link = link.concat("/apk");
                } catch (Exception | Error e) {
                    e.printStackTrace();
                } finally {
                    // Emitting in finally makes the UI step always run, so the loading wheel is
                    // removed even on failure.
                    emitter.onNext(link);
                    emitter.onComplete();
                }

            }
        }).subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String link) {
                try {
                    linkView.setText(link);
                    // Encoding happens on the main thread; the wheel is hidden even when the
                    // encoder returns null, and in that case the QR view is left as it was.
                    Bitmap bitmap = QrCodeEncoder.encode(link, 0xff424242);
                    loadingWheel.setVisibility(View.GONE);
                    if (bitmap != null) {
                        qrCodeView.setImageBitmap(bitmap);
                        qrCodeView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initTitleView() {
        titleView = (TitleView) findViewById(com.omniashare.airpush.R.id.m4);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
    }

    private void checkPermissionsAndStart() {
        // On the Oreo-supported path location permission comes first, and a start already in
        // progress only shows the progress dialog.
        if (WifiApManager.INSTANCE.isOreoSupported()) {
            if (WifiApManager.INSTANCE.isStarting()) {
                showOpeningWifiAp();
            } else {
                PermissionCallback callback = new PermissionCallback() {
                    @Override
                    public void onGranted(String... permissions) {
                        showOpeningWifiAp();
                        WifiApManager.INSTANCE.start(FreeShareActivity.this);
                    }

                    // On denial nothing is started and the screen stays open.
                    @Override
                    public void onDenied(String... permissions) {

                    }
                };
                requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                        ResourcesUtil.getString(R.string.permission_explain_location_auth), callback);
            }
        } else {
            // On the legacy path the hotspot is started at once on this thread, with a toast and
            // no permission request.
            if (WifiApManager.INSTANCE.isLegacySupported()) {
                WifiApManager.INSTANCE.start(FreeShareActivity.this);
                ToastUtil.show(R.string.freeshare_open_wifiap);
            } else if (WifiApManager.INSTANCE.isStarting()) {
                showOpeningWifiAp();
            } else {
                PermissionCallback callback = new PermissionCallback() {
                    @Override
                    public void onGranted(String... permissions) {
                        startWifiAp();
                    }

                    @Override
                    public void onDenied(String... permissions) {
                        finish();
                    }
                };
                // Otherwise WRITE_SETTINGS has to be granted in system settings; a grant starts
                // the hotspot in the background and a denial closes the screen.
                requestSettingsPermission(Manifest.permission.WRITE_SETTINGS,
                        ResourcesUtil.getString(R.string.permission_explain_wifiap_to_freeshare), callback);
            }
        }
    }

    private void showOpeningWifiAp() {
        showProgressDialog(R.string.comm_wifiap_opening, true);
    }

    private void startWifiAp() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // Any Wi-Fi Direct group is removed before the hotspot start, and both run on the
                // executor thread.
                WifiDirectManager.getInstance().removeGroup((WifiP2pManager.ActionListener) null);
                boolean success = WifiApManager.INSTANCE.start(FreeShareActivity.this);
                emitter.onNext(success);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        showProgressDialog(R.string.comm_wifiap_opening, true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) {
                // Only failure is reported here; on success the dialog is closed by the
                // network-change listener once the hotspot is active.
                if (!success) {
                    ToastUtil.show(R.string.comm_wifiap_open_error);
                }
            }
        });
    }

    private void startWifiDirect() {
        // The dialog is shown even when a group is already being created, so repeat calls just
        // wait for the same network-change event.
        showProgressDialog(R.string.comm_wifidirect_opening, true);
        // Avoids a second createGroup while one is still being set up.
        if (WifiDirectManager.getInstance().isOpening()) {
            return;
        }
        WifiDirectManager.getInstance().createGroup(null, false);
    }

    @Override
    public void onBackPressed() {
        if (recommendSent) {
            MessageDialog.MessageDialogBuilder mb = new MessageDialog.MessageDialogBuilder(this);
            mb.setTitle(R.string.comm_tip);
            mb.setMessage(R.string.freeshare_exit_tip);
            // A null listener means the wait button only closes the dialog and the network stays
            // up.
            mb.setNegativeButton(R.string.comm_wait, null);
            mb.setPositiveButton(R.string.comm_finished, DialogButtonStyle.BLUE, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishOrExit();
                }
            });
            mb.show();
        } else {
            finishOrExit();
        }
    }

    private void finishOrExit() {
        // A network that was already running on entry is left alone.
        if (alreadyEnabled) {
            finish();
        } else {
            cleanupAndFinish();
        }
    }

    private void cleanupAndFinish() {
        if (wifiApRequested) {
            // The hotspot is stopped on the executor, and finish is called without waiting for it.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    WifiApManager.INSTANCE.stop(FreeShareActivity.this);
                }
            });
        } else {
            // Otherwise the Wi-Fi Direct group this screen created is removed.
            WifiDirectManager.getInstance().removeGroup((WifiP2pManager.ActionListener) null);
        }
        finish();
    }
}
