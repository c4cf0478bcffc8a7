/*
 * Base screen for usage-record pages, adding a title bar with share and thumb-up icons on top of
 * the share behaviour of BaseShareActivity. A click on the title runs a rating flow chosen by
 * channel, the menu icon opens the share popup anchored to the right icon, and back clears the
 * new-added counters when no device is connected. initShareUrl makes sure UseRecordManager has
 * counted its statistics before subclasses render them through showUseRecord. If counting is still
 * needed, it runs off the main thread behind a progress dialog.
 */
package com.brivanix.kuaiya.web.ui.useRecord;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.shareFriend.BaseShareActivity;
import com.brivanix.kuaiya.web.ui.useRecord.stats.UseRecordManager;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.analytics.ChannelUtils;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.popupwindow.DmListPopupWindow;
import com.brivanix.kuaiya.ws.component.rate.RateHelper;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseUseRecordActivity extends BaseShareActivity {
    private TitleView titleView;

    @Override
    public void initViews() {
        initTitleView();
    }

    @Override
    protected void initTitleView() {
        // Kept in a field because showPopup anchors the share menu to this view's right image.
        titleView = findViewById(com.omniashare.airpush.R.id.m4);

        Drawable share = DrawableUtils.getTintedDrawable(R.drawable.vc_comm_share, R.color.titleview_icon_color);
        titleView.setRightImageView(share);
        Drawable thumbUp = DrawableUtils.getTintedDrawable(R.drawable.vc_comm_thumb_up, R.color.titleview_icon_color);
        titleView.setRightInnerImageView(thumbUp);

        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
                @Override
                public void onBackClick() {
                    BaseUseRecordActivity.this.onBackPressed();
                }

                @Override
                public void onMenuClick() {
                    showShareMenu();
                }

                @Override
                public void onTitleClick() {
                    // The rating target depends on the channel: the secondary channel always uses
                    // the fallback, the alt channel uses the web page, and any other channel tries
                    // the store app.
                    if (ChannelUtils.isSecondaryChannel()) {
                        RateHelper.rateFallback();
                    } else if(ChannelUtils.isAltChannel()) {
                        RateHelper.rateWeb();
                    } else {
                        // 跳转到google play
                        String pkgName = AppInfo.getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The market intent is started only when at least one installed activity
                        // can handle it; with an empty result the same fallback as the secondary
                        // channel is used.
                        List<ResolveInfo> list = ActivityHolder.getContext().getPackageManager().queryIntentActivities(intent, 0);
                        if (list.size() > 0) {
                            // 存在Google play
                            startActivity(intent);
                        } else {
                            RateHelper.rateFallback();
                        }
                    }
                    // 评分
                    EventLogger.logEvent("me_rate");
                }
            });
    }

    @Override
    protected void showPopup(DmListPopupWindow popup) {
        // The popup opens 176 dp to the left of and 4 dp above the share icon's drop-down
        // position.
        popup.showAsDropDown(titleView.getRightImageView(), DimensionUtil.dpToPx(-176), DimensionUtil.dpToPx(-4));
    }

    @Override
    public void onInitFinished() {
        super.onInitFinished();
    }

    @Override
    public void onBackPressed() {
        // New-added counters are reset on leaving only while no device is connected; with a device
        // connected they are kept.
        if(!ConnectionManager.getInstance().hasDevices())
            UseRecordManager.getInstance().clearNewAdded();
        super.onBackPressed();
    }

    protected void initShareUrl() {
        // When counting has already run, including after UseRecordManager.start, the record is
        // shown at once with no dialog.
        if(UseRecordManager.getInstance().isCalculated()) {
            showUseRecord();
        } else {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    UseRecordManager.getInstance().countAll();
                    e.onNext(true);
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            showProgressDialog(R.string.comm_loading, false);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            hideProgressDialog();
                            showUseRecord();
                        }
                    });
        }
    }

    /**
     * Returns the five positions 0 to 4 in order; subclasses may override it to change the items.
     */
    protected ArrayList<Integer> getDataList() {
        ArrayList<Integer> dataList = new ArrayList<>(5);
        dataList.add(0);
        dataList.add(1);
        dataList.add(2);
        dataList.add(3);
        dataList.add(4);
        return dataList;
    }

    @Override
    protected String getUmengEventIdForShareApk() {
        return "me_share_apk";
    }

    @Override
    protected String getUmengEventIdForShareLink() {
        return "me_share_link";
    }

    /**
     * Called on the main thread once the counts are ready, from either branch of initShareUrl.
     */
    protected abstract void showUseRecord();

    protected abstract void initAdapter();
}
