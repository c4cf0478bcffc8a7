/*
 * Scans a QR code with the camera, then either hands the text back to the caller or offers it to
 * the user. launchScan asks for the camera permission and starts the activity for a result.
 * initData starts a background HandlerThread and opens the WsCameraManager singleton. Once the
 * camera reports success, onCameraReady waits for the preview and posts MSG_DECODE. ScanHandler
 * then runs decodeFrame on that thread, retrying every 300 ms until text decodes. Text that
 * ScanManager accepts as a scan path is returned under "data_scan_web_qrcode". Any other text goes
 * to a dialog, and dismissing that dialog restarts decoding.
 */
package com.brivanix.kuaiya.web.ui.link.scan;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.link.inner.step.LinkStepScanView;
import com.brivanix.kuaiya.ws.base.clipboard.ClipboardUtils;
import com.brivanix.kuaiya.ws.base.media.MediaPlayerUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.thread.handler.WeakHandler;
import com.brivanix.kuaiya.ws.component.BrowserUtils;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback;
import com.brivanix.kuaiya.ws.component.barcode.RotatedBarcodeDecoder;
import com.brivanix.kuaiya.ws.component.camera.WsCameraManager;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.analytics.ChannelUtils;
import com.brivanix.kuaiya.ws.component.view.fab.Fab;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.share.ShareStateManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.scan.ScanManager;

public class ScanActivity extends BaseActivity {

    /**
     * Requests CAMERA with an explanation string. On grant it starts this activity through the
     * fragment's startActivityForResultWithAnim. On denial nothing happens, so the caller gets no
     * result.
     */
    public static void launchScan(final BaseFragment fragment) {
        ((BaseActivity) fragment.getActivity()).requestPermission(Manifest.permission.CAMERA, ResourcesUtil.getString(R.string.permission_explain_camera_scan), new PermissionCallback() {

            @Override
            public void onGranted(String... permissions) {

                // Only the first granted permission is checked, and it must be CAMERA for the
                // screen to open.
                if (Manifest.permission.CAMERA.equals(permissions[0])) {
                    Intent intent = new Intent(fragment.getActivity(), ScanActivity.class);
                    fragment.startActivityForResultWithAnim(intent, 3, 11);
                }

            }

            @Override
            public void onDenied(String... permissions) {
            }
        });
    }


    private static final int MSG_DECODE = 1;

    private TitleView mTitleView;

    private SurfaceView mPreviewSurface;
    private ImageView mScanLine;
    private Fab mFlashFab;
    private View mCropLayout;

    /**
     * mCameraCallback is kept so reopenCamera can pass the same listener again. mCameraClosed is
     * true only between onPause closing the camera and the next reopenCamera.
     */
    private WsCameraManager mCameraManager;
    private WsCameraManager.OnCameraOpenListener mCameraCallback;
    private boolean mCameraClosed;

    /**
     * Bound to the looper of the WebShareScan thread, so every decode attempt runs off the UI
     * thread.
     */
    private Handler mScanHandler;

    private MediaPlayer mMediaPlayer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    /**
     * mHasFlash is decided once in initFlash. mFlashOn mirrors the torch as toggled in onClick and
     * is reset to false in onPause, when the camera closes.
     */
    private boolean mHasFlash;
    private boolean mFlashOn;

    @Override
    public void initViews() {
        initTitleView();
        getViews();

        startLineAnim();

        initFlash();

        // set url
        ((TextView) findViewById(R.id.textview_scan_url)).setText(LinkStepScanView.getScanUrl());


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

    private void getViews() {
        mPreviewSurface = (SurfaceView) findViewById(R.id.surfaceview);
        mCropLayout = findViewById(R.id.layout_scan_crop);
        mCropLayout.setOnClickListener(this);

    }

    private void startLineAnim() {
        mScanLine = (ImageView) findViewById(R.id.imageview_line);
        // Y goes from 0 to 1 of the parent's height while X stays at 0. The line slides from the
        // top to the bottom of its parent in 1500 ms, then jumps back to the top without end.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1f
        );
        animation.setDuration(1500L);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        mScanLine.startAnimation(animation);
    }

    private void initFlash() {
        try {
            // If the feature query throws, mHasFlash stays false and the flash button is never set
            // up.
            mHasFlash = getPackageManager().hasSystemFeature("android.hardware.camera.flash");
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        if (mHasFlash) {
            // The button is only found and wired when a flash exists. onCameraReady makes it
            // visible and onPause hides it again.
            mFlashFab = (Fab) findViewById(R.id.fab_flash);
            mFlashFab.setIcon(getFlashIcon(false));
            mFlashFab.setOnClickListener(this);
        }
    }

    private Drawable getFlashIcon(boolean isOn) {

        return DrawableUtils.getTintedDrawable(R.drawable.vc_scan_flash, isOn ? R.color.white : R.color.black_600);
    }

    @Override
    public void initData() {
        // The scan thread must exist before the camera opens, because onCameraReady posts to
        // mScanHandler.
        startScanThread();
        openCamera();
    }


    private void startScanThread() {
        HandlerThread handlerThread = new HandlerThread("WebShareScan");
        handlerThread.start();

        mScanHandler = new ScanHandler(this, handlerThread.getLooper());
    }



    private static class ScanHandler extends WeakHandler<ScanActivity> {

        private ScanHandler(ScanActivity act, Looper looper) {
            super(act, looper);
        }


        @Override
        public void handleMessage(Message msg) {

            ScanActivity activity = getOwner();
            // A message that arrives after the owner is gone or flagged destroyed does nothing and
            // posts no retry, which ends the decode loop.
            if (activity == null || activity.destroyed) return;

            if (msg.what == MSG_DECODE) {
                activity.decodeFrame();
            }
        }
    }

    /**
     * Reads the current preview buffer with its width and height and lets RotatedBarcodeDecoder
     * turn it into text. Non-empty text removes any queued attempt, plays the beep if a player
     * exists and goes to handleResult. Empty or null text schedules another attempt in 300 ms. If
     * an exception is thrown, it is printed and this call posts no further attempt.
     */
    private void decodeFrame() {

        try {

            String url = RotatedBarcodeDecoder.decodeRotated(mCameraManager.getPreviewBuffer(), mCameraManager.getPreviewWidth(),
                    mCameraManager.getPreviewHeight());

            if (!TextUtils.isEmpty(url)) {
                mScanHandler.removeMessages(MSG_DECODE);

                // The player is created in onResume and released in onStop, and it can be null
                // when MediaPlayer.create failed.
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }

                handleResult(url);

            } else {
                // try again
                mScanHandler.sendEmptyMessageDelayed(MSG_DECODE, 300L);
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }


    // open camera
    private void openCamera() {
        mCameraManager = WsCameraManager.getInstance();
        mCameraManager.init();
        mCameraManager.setPreviewSurface(mPreviewSurface);
        mCameraManager.setPreviewSizeType(8);
        mCameraManager.setUseDefaultPreviewFps(true);

        mCameraCallback = new WsCameraManager.OnCameraOpenListener() {
            @Override
            public void onCameraOpen(boolean success) {
                // On success onCameraReady runs on the callback's thread. On failure the error
                // dialog is skipped once the activity is destroyed.
                if (success) {
                    onCameraReady();
                } else {
                    if (destroyed) return;
                    showCameraError();
                }
            }
        };
        mCameraManager.open(mCameraCallback);
    }

    /**
     * Turns on autofocus every 1500 ms during preview, then polls isPreviewing every 100 ms until
     * the preview runs. An interrupt is printed and the loop keeps waiting. Only then is the flash
     * button shown, through runOnUiThread, and the first decode posted 300 ms later. This also
     * runs after every reopenCamera, restarting the loop that onPause stopped.
     */
    private void onCameraReady() {
        mCameraManager.setIsAutoFocusAtPreview(true);
        mCameraManager.setAutoFocusAtPreviewInterval(1500L);

        // wait until the preview is running
        while (!mCameraManager.isPreviewing()) {

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mCameraManager.setPreviewCallback(null);

        if (mHasFlash) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFlashFab.setVisibility(View.VISIBLE);
                }
            });
        }

        // start scan
        mScanHandler.sendEmptyMessageDelayed(MSG_DECODE, 300L);
    }

    /**
     * The dialog is not cancelable and its confirm button finishes the activity, so a camera
     * failure ends the scan.
     */
    private void showCameraError() {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(ScanActivity.this);
                builder.setTitle(R.string.comm_tip);
                builder.setMessage(R.string.comm_camera_open_fail);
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

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        getEventListenerProxy().register(ShareStateManager.getInstance(), new ShareStateManager.ShareEventListener() {

            @Override
            public void onShareStateChanged(boolean isShared) {

                if (isShared) {
                    finish();
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.fab_flash) {
            try {
                // The torch is switched through the camera manager and the icon set to the new
                // state; mFlashOn is flipped after the try.
                if (mFlashOn) {
                    mCameraManager.closeFlash();
                    mFlashFab.setIcon(getFlashIcon(false));
                } else {
                    mCameraManager.openFlash();
                    mFlashFab.setIcon(getFlashIcon(true));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            mFlashOn = !mFlashOn;
        } else if (id == R.id.layout_scan_crop) {

            // A tap on the crop area triggers a one-off autofocus, but only while previewing on a
            // camera that supports it.
            if (mCameraManager.isPreviewing() && mCameraManager.isAutoFocusSupported()) {
                mCameraManager.autoFocus();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // A new beep player is made on every resume and released in onStop.
            mMediaPlayer = MediaPlayer.create(this, R.raw.beep);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        reopenCamera();
    }

    /**
     * Opens the camera again only when onPause closed it. On the first onResume after creation
     * mCameraClosed is still false, so the camera opened by initData is not opened twice.
     * onRestart and onResume both call this method, and whichever runs second finds the flag
     * cleared and does nothing.
     */
    private void reopenCamera() {
        if (mCameraClosed) {
            mCameraClosed = false;
            mCameraManager.open(mCameraCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Queued decodes are removed before the camera closes. Decoding resumes only when
        // reopenCamera's callback reaches onCameraReady.
        if (mScanHandler != null) {
            mScanHandler.removeMessages(MSG_DECODE);
        }
        mFlashOn = false;

        if (mCameraManager != null) {
            mCameraManager.close();
            mCameraClosed = true;
        }

        if (mFlashFab != null) {
            // Hidden with its off icon to match mFlashOn being reset above.
            mFlashFab.setVisibility(View.INVISIBLE);
            mFlashFab.setIcon(getFlashIcon(false));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        MediaPlayerUtils.release(mMediaPlayer);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        reopenCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mScanHandler.removeMessages(MSG_DECODE);

        mCameraManager.releaseCamera();
    }

    private void handleResult(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // If ScanManager treats the text as a scan path, it is returned to the caller with
                // RESULT_OK under "data_scan_web_qrcode" and the scanner finishes.
                if (ScanManager.getInstance().isScanPath(url)) {

                    // finish
                    Intent intent = new Intent();
                    intent.putExtra("data_scan_web_qrcode", url);

                    ScanActivity.this.setResult(RESULT_OK, intent);
                    ScanActivity.this.finish();

                } else {
                    try {
                        // decodeFrame cleared the queue before calling handleResult, so no new
                        // result arrives until the dialog is dismissed. The check also prevents
                        // stacking a second dialog on one that is showing.
                        if (mResultDialog == null || !mResultDialog.isShowing()) {
                            showResultDialog(url);
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * Last result dialog shown; handleResult checks it before showing another.
     */
    private MessageDialog mResultDialog;

    private void showResultDialog(final String url) {

        // A destroyed activity gets no dialog, so nothing re-posts MSG_DECODE.
        if (destroyed) return;

        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(this);
        builder.setTitle(R.string.scan_result);
        builder.setMessage(url);
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.scan_open_webpager, DialogButtonStyle.BLUE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BrowserUtils.openUrl(ScanActivity.this, url, ChannelUtils.getChannel());
            }
        });
        builder.setNeutralButton(R.string.comm_copy, DialogButtonStyle.BLUE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copy(url, R.string.comm_copy_to_clipboard);
            }
        });
        builder.setCancelable(false);
        mResultDialog = builder.show();
        // However the dialog closes, dismissing it posts a decode in 300 ms, restarting the scan
        // loop that decodeFrame stopped when it found text.
        mResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // try again
                mScanHandler.sendEmptyMessageDelayed(MSG_DECODE, 300L);
            }
        });
    }


}
