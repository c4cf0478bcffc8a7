/*
 * A tab screen made of a settings title bar and a list of rows, each opening another screen or
 * tool. initViews binds the rows with the fragment as their click listener, and onClick routes
 * each click by view id. The camera row's badge is read synchronously from SettingPreferences, at
 * start, on each photo-taken event and on result code 7. The about row's badge is computed on the
 * TaskExecutor and applied on the main thread, at start and on result code 8. A language-change
 * listener resets every title and, when asked, the layout direction.
 */
package com.brivanix.kuaiya.web.ui.mine;

import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.ui.aboutus.AboutUsActivity;
import com.brivanix.kuaiya.web.ui.camera.CameraActivity;
import com.brivanix.kuaiya.web.ui.feedback.FeedbackActivity;
import com.brivanix.kuaiya.web.ui.help.HelpActivity;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageChangeNotifier;
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.ControlManager;
import com.brivanix.kuaiya.web.ui.send.record.SendRecordActivity;
import com.brivanix.kuaiya.web.ui.setting.SettingActivity;
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;
import com.brivanix.kuaiya.web.ui.shareFriend.ShareActivity;
import com.brivanix.kuaiya.web.ui.useRecord.admob.UseRecordAdActivity;
import com.brivanix.kuaiya.web.ui.useRecord.admob_no.UseRecordActivity;
import com.brivanix.kuaiya.web.ui.userGuide.UserGuideActivity;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.compat.LayoutDirectionUtils;
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.update.ShareStateNotifier;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.CameraEvents;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class MineFragment extends BaseFragment {

    private TitleView titleView;

    private ItemView cameraItem;

    private ItemView feedbackItem;

    private ItemView userGuideItem;

    private ItemView shareItem;

    private ItemView aboutItem;
    
    @Override
    public void initViews() {
        initTitleView();

        // getView must already be non-null here, so initViews has to run after the fragment's view
        // exists.
        View view = getView();

        cameraItem = (ItemView) view.findViewById(R.id.itemview_camera);
        cameraItem.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_camera2, R.color.black_600));
        cameraItem.setOnClickListener(this);
        updateCameraBadge();

        // The feedback row uses an id from the com.omniashare.airpush R class, and onClick matches
        // that same id.
        feedbackItem = (ItemView) view.findViewById(com.omniashare.airpush.R.id.ev);
        feedbackItem.setOnClickListener(this);

        userGuideItem = (ItemView) view.findViewById(R.id.itemview_userguide);
        userGuideItem.setOnClickListener(this);

        shareItem = (ItemView) view.findViewById(R.id.itemview_share);
        shareItem.setOnClickListener(this);

        aboutItem = (ItemView) view.findViewById(R.id.itemview_about);
        aboutItem.setOnClickListener(this);

        // The send history, usage statistics, help screens and the record bar are opened from
        // here only.
        view.findViewById(R.id.itemview_screen_record).setOnClickListener(this);
        view.findViewById(R.id.itemview_sendrecord).setOnClickListener(this);
        view.findViewById(R.id.itemview_use_record).setOnClickListener(this);
        view.findViewById(R.id.itemview_help).setOnClickListener(this);
        // The about badge is set asynchronously, so the row may show its default state briefly.
        updateAboutBadge();
    }

    @Override
    protected void initTitleView() {
        // The title view also comes from the com.omniashare.airpush R class, like the feedback
        // row.
        titleView = (TitleView) getView().findViewById(com.omniashare.airpush.R.id.m4);

        titleView.setRightImageView(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_setting, R.color.titleview_icon_color));
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                getActivity().onBackPressed();
            }

            @Override
            public void onMenuClick() {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // Settings opens with request code 12, which onActivityResult does not handle, so
                // returning from settings refreshes no badge.
                launchActivityForResult(intent, 12);
            }
        });
    }

    private void updateAboutBadge() {
        // shouldShowBadge runs on the executor thread and emits a single value; the row is updated
        // only in accept, on the main thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                boolean showBadge = ShareStateNotifier.getInstance().shouldShowBadge();
                e.onNext(showBadge);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean showBadge) {
                        aboutItem.showBadge(showBadge);
                    }
                });
    }

    /**
     * This reads the preference on the calling thread. It is called from initViews, the
     * photo-taken listener and onActivityResult.
     */
    private void updateCameraBadge() {
        SettingPreferences preferences = SettingPreferences.getInstance();
        boolean showBadge = preferences.hasNewRemoteCameraPhoto();
        cameraItem.showBadge(showBadge);
    }

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();

        // Any photo-taken event refreshes the camera badge; its type and message arguments are
        // ignored.
        getEventListenerProxy().register(CameraEvents.getEvent(), new CameraEvents.CameraListener() {
            @Override
            public void onPhotoTaken(int type, String message) {
                updateCameraBadge();
            }
        });
        getEventListenerProxy().register(LanguageChangeNotifier.getInstance(), new LanguageChangeNotifier.LanguageChangeListener() {
            @Override
            public void onLanguageChanged(boolean change) {
                // The change flag only governs the layout direction; titles are reset on every
                // notification, so a call with false re-applies only the strings.
                if (change) {
                    // setLayoutDirection exists only where RTL is supported, so the call is
                    // guarded.
                    if (LayoutDirectionUtils.supportsRtl()) {
                        getActivity().getWindow().getDecorView().setLayoutDirection(LayoutUtils.Companion.getLayoutDirection());
                    }
                }
                // Each row title is set again from its resource so that the current language takes
                // effect without rebuilding the view.
                titleView.setTitle(R.string.comm_more);
                titleView.setLeftButtonText(R.string.comm_back);
                cameraItem.setTitle(R.string.comm_remote_camera);
                feedbackItem.setTitle(R.string.comm_feedback);
                userGuideItem.setTitle(R.string.userguide_title);
                shareItem.setTitle(R.string.comm_recommend_to_friend);
                aboutItem.setTitle(R.string.comm_about);
                ((ItemView) getView().findViewById(R.id.itemview_screen_record)).setTitle(R.string.mine_screen_record);
                ((ItemView) getView().findViewById(R.id.itemview_sendrecord)).setTitle(R.string.comm_sendrecord);
                ((ItemView) getView().findViewById(R.id.itemview_use_record)).setTitle(R.string.use_record_title);
                ((ItemView) getView().findViewById(R.id.itemview_help)).setTitle(R.string.help_title);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.itemview_about:
                openAbout();
                break;
            case R.id.itemview_camera:
                openCamera();
                break;
            case com.omniashare.airpush.R.id.ev:
                openFeedback();
                break;
            case R.id.itemview_share:
                openShare();
                break;
            case R.id.itemview_userguide:
                openUserGuide();
                break;
            case R.id.itemview_screen_record:
                ControlManager.INSTANCE.showControl(getActivity());
                break;
            case R.id.itemview_sendrecord:
                // Send history, usage statistics and help all open with request code 11, which
                // onActivityResult ignores.
                startActivityWithAnim(new Intent(getActivity(), SendRecordActivity.class), 11);
                break;
            case R.id.itemview_use_record:
                // The choice between the ad and no-ad usage screen is made on every click.
                Class<?> useRecord = AdPolicy.shouldShowAd() ? UseRecordAdActivity.class : UseRecordActivity.class;
                startActivityWithAnim(new Intent(getActivity(), useRecord), 11);
                break;
            case R.id.itemview_help:
                startActivityWithAnim(new Intent(getActivity(), HelpActivity.class), 11);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 7 and 8 refresh a badge; any other code gets just the parent's
        // handling.
        if (requestCode == 7) {
            updateCameraBadge();
        } else if (requestCode == 8) {
            updateAboutBadge();
        }
    }

    private void openCamera() {
        // Each open helper casts the host to BaseActivity, so the fragment must sit in a
        // BaseActivity or these clicks throw ClassCastException.
        CameraActivity.launch((BaseActivity) getActivity());
    }

    private void openShare() {
        ShareActivity.startShare((BaseActivity) getActivity());
    }

    private void openFeedback() {
        FeedbackActivity.start((BaseActivity) getActivity());
    }

    private void openUserGuide() {
        UserGuideActivity.Companion.launch((BaseActivity) getActivity(), true);
    }

    private void openAbout() {
        AboutUsActivity.launch((BaseActivity) getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }
}
