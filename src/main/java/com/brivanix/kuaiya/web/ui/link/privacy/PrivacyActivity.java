/*
 * Lets the user switch seven privacy categories on or off, with PrivacyManager's singleton as the
 * only store of the flags. initViews gives each SelectItemView row a listener that writes its
 * flag, logs an analytics event and refreshes the title bar's right button. loadSettings then
 * copies the stored flags into the rows. The right button flips every category at once. Its label
 * is always computed from PrivacyManager, so a flag has to be written before updateRightButton
 * runs, or the label lags one step behind.
 */
package com.brivanix.kuaiya.web.ui.link.privacy;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.view.itemview.SelectItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.privacy.PrivacyManager;

public class PrivacyActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    private TitleView mTitleView;

    /**
     * Each row pairs with one setXxxPrivacy wrapper and one PrivacyManager getter. Adding a
     * category means extending initViews, loadSettings, setAllEnabled and isAllEnabled together,
     * or the all-on check and the bulk toggle will ignore it.
     */
    private SelectItemView mImageItem;
    private SelectItemView mVideoItem;
    private SelectItemView mAudioItem;
    private SelectItemView mAppItem;
    private SelectItemView mFileItem;
    private SelectItemView mRemoteCameraItem;
    private SelectItemView mScreenShareItem;

    @Override
    public void initViews() {
        initTitleView();

        mImageItem = (SelectItemView) findViewById(R.id.selectitemview_image);
        mImageItem.setOnSelectItemViewListener(new SelectItemView.OnSelectItemViewListener() {
            @Override
            public void onSelectChanged(boolean isSelected) {
                // The flag is stored before updateRightButton reads it back through isAllEnabled;
                // swapping these calls would leave the label showing the previous state.
                setImagePrivacy(isSelected);
                // The same event name is logged whether the row was switched on or off.
                EventLogger.logEvent("privacy_setting_image");
                updateRightButton();
            }
        });

        mVideoItem = (SelectItemView) findViewById(R.id.selectitemview_video);
        mVideoItem.setOnSelectItemViewListener(new SelectItemView.OnSelectItemViewListener() {
            @Override
            public void onSelectChanged(boolean isSelected) {
                setVideoPrivacy(isSelected);
                EventLogger.logEvent("privacy_setting_video");
                updateRightButton();
            }
        });

        mAudioItem = (SelectItemView) findViewById(R.id.selectitemview_audio);
        mAudioItem.setOnSelectItemViewListener(new SelectItemView.OnSelectItemViewListener() {
            @Override
            public void onSelectChanged(boolean isSelected) {
                setAudioPrivacy(isSelected);
                EventLogger.logEvent("privacy_setting_audio");
                updateRightButton();
            }
        });

        mAppItem = (SelectItemView) findViewById(R.id.selectitemview_app);
        mAppItem.setOnSelectItemViewListener(new SelectItemView.OnSelectItemViewListener() {
            @Override
            public void onSelectChanged(boolean isSelected) {
                setAppPrivacy(isSelected);
                EventLogger.logEvent("privacy_setting_app");
                updateRightButton();
            }
        });

        mFileItem = (SelectItemView) findViewById(R.id.selectitemview_file);
        mFileItem.setOnSelectItemViewListener(new SelectItemView.OnSelectItemViewListener() {
            @Override
            public void onSelectChanged(boolean isSelected) {
                setFilePrivacy(isSelected);
                EventLogger.logEvent("privacy_setting_file");
                updateRightButton();
            }
        });

        mRemoteCameraItem = (SelectItemView) findViewById(R.id.selectitemview_remote_camera);
        mRemoteCameraItem.setOnSelectItemViewListener(new SelectItemView.OnSelectItemViewListener() {
            @Override
            public void onSelectChanged(boolean isSelected) {
                setRemoteCameraPrivacy(isSelected);
                EventLogger.logEvent("privacy_setting_remote_camera");
                updateRightButton();
            }
        });

        mScreenShareItem = (SelectItemView) findViewById(R.id.selectitemview_screen_share);
        mScreenShareItem.setOnSelectItemViewListener(new SelectItemView.OnSelectItemViewListener() {
            @Override
            public void onSelectChanged(boolean isSelected) {
                setScreenSharePrivacy(isSelected);
                EventLogger.logEvent("privacy_setting_screen_share");
                updateRightButton();
            }
        });


        // load settings
        loadSettings();


    }

    /**
     * Runs after every listener is attached and only reads PrivacyManager, so the rows reflect
     * whatever was stored before the screen opened.
     */
    private void loadSettings() {

        mImageItem.setSelected(PrivacyManager.getInstance().isImagePrivacyEnabled());
        mVideoItem.setSelected(PrivacyManager.getInstance().isVideoPrivacyEnabled());
        mAudioItem.setSelected(PrivacyManager.getInstance().isAudioPrivacyEnabled());
        mAppItem.setSelected(PrivacyManager.getInstance().isAppPrivacyEnabled());
        mFileItem.setSelected(PrivacyManager.getInstance().isFilePrivacyEnabled());
        mRemoteCameraItem.setSelected(PrivacyManager.getInstance().isRemoteCameraPrivacyEnabled());
        mScreenShareItem.setSelected(PrivacyManager.getInstance().isScreenSharePrivacyEnabled());

    }

    /**
     * Each of these wrappers forwards the row's selected state unchanged to the matching
     * PrivacyManager setter.
     */
    private void setImagePrivacy(boolean protect) {
        PrivacyManager.getInstance().setImagePrivacyEnabled(protect);
    }

    private void setVideoPrivacy(boolean protect) {
        PrivacyManager.getInstance().setVideoPrivacyEnabled(protect);
    }

    private void setAudioPrivacy(boolean protect) {
        PrivacyManager.getInstance().setAudioPrivacyEnabled(protect);
    }

    private void setAppPrivacy(boolean isSelected) {
        PrivacyManager.getInstance().setAppPrivacyEnabled(isSelected);
    }

    private void setFilePrivacy(boolean isSelected) {
        PrivacyManager.getInstance().setFilePrivacyEnabled(isSelected);
    }

    private void setRemoteCameraPrivacy(boolean isSelected) {
        PrivacyManager.getInstance().setRemoteCameraPrivacyEnabled(isSelected);
    }

    private void setScreenSharePrivacy(boolean isSelected) {
        PrivacyManager.getInstance().setScreenSharePrivacyEnabled(isSelected);
    }

    @Override
    protected void initTitleView() {
        mTitleView = (TitleView) findViewById(com.omniashare.airpush.R.id.titleview);
        mTitleView.setOnTitleViewListener(new TitleListenerAdapter() {

            @Override
            public void onMenuClick() {
                // Example: with six categories on and file off, isAllEnabled is false, so all
                // seven are switched on and the label changes to the disable-all text. Pressing
                // again finds all seven on and switches every one off.
                if (isAllEnabled()) {
                    setAllEnabled(false);
                } else {
                    setAllEnabled(true);
                }

                updateRightButton();

            }

            @Override
            public void onBackClick() {
                PrivacyActivity.this.onBackPressed();
            }
        });

        // Sets the initial label. It runs before any row is looked up, which works because
        // updateRightButton reads only mTitleView and PrivacyManager, not the rows.
        updateRightButton();
    }

    private void updateRightButton() {

        if (isAllEnabled()) {
            mTitleView.setRightButtonText(R.string.privacy_disenable_all);
        } else {
            mTitleView.setRightButtonText(R.string.privacy_enable_all);
        }
    }

    /**
     * Sets each row's selection and its stored flag explicitly, one call each, instead of going
     * through the row listeners. The caller refreshes the label afterwards.
     */
    private void setAllEnabled(boolean enabled) {
        mImageItem.setSelected(enabled);
        setImagePrivacy(enabled);

        mVideoItem.setSelected(enabled);
        setVideoPrivacy(enabled);

        mAudioItem.setSelected(enabled);
        setAudioPrivacy(enabled);

        mAppItem.setSelected(enabled);
        setAppPrivacy(enabled);

        mFileItem.setSelected(enabled);
        setFilePrivacy(enabled);

        mRemoteCameraItem.setSelected(enabled);
        setRemoteCameraPrivacy(enabled);

        mScreenShareItem.setSelected(enabled);
        setScreenSharePrivacy(enabled);

    }

    /**
     * True only when all seven stored flags are on. The && chain stops at the first flag that is
     * off, so one disabled category is enough to make the button offer enable-all.
     */
    private boolean isAllEnabled() {
        return PrivacyManager.getInstance().isImagePrivacyEnabled()
                && PrivacyManager.getInstance().isVideoPrivacyEnabled()
                && PrivacyManager.getInstance().isAudioPrivacyEnabled()
                && PrivacyManager.getInstance().isAppPrivacyEnabled()
                && PrivacyManager.getInstance().isFilePrivacyEnabled()
                && PrivacyManager.getInstance().isRemoteCameraPrivacyEnabled()
                && PrivacyManager.getInstance().isScreenSharePrivacyEnabled();

    }
}
