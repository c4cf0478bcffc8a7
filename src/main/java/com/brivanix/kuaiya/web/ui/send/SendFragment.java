/*
 * Concrete send screen that adds a title bar of inbox, message and more icons, each with its own
 * badge, plus an optional ad card under the grid. initViews lets the base class build the grid,
 * wires the title icons to onClick and inserts the ad card when AdPolicy allows. Badges come from
 * three places: the base unread check through setMessageBadgeVisible, refreshMoreBadge on resume
 * while needsRefresh is set, and successful uploads through onShareStateChanged. Language changes
 * relabel views and request a base refresh.
 */
package com.brivanix.kuaiya.web.ui.send;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.AdPolicy;
import com.brivanix.kuaiya.web.ui.inbox.InboxActivity;
import com.brivanix.kuaiya.web.ui.message.MessageActivity;
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardManager;
import com.brivanix.kuaiya.web.ui.mine.MineActivity;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageChangeNotifier;
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;
import com.brivanix.kuaiya.web.ui.view.admob.send.SendMixAdWrapperView;
import com.brivanix.kuaiya.web.ui.view.admob.send.factory.SendMixAdCardFactory;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.update.ShareStateNotifier;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class SendFragment extends BaseSendFragment {

    private ImageView inboxBadge;
    private ImageView messageBadge;
    private ImageView moreBadge;
    private ImageView inboxIcon;
    private ImageView messageIcon;
    private ImageView moreIcon;

    private LinearLayout scrollLayout;
    private SendMixAdWrapperView adCard;

    /**
     * Starts true so that the first onResume computes the more badge; openMine sets it again, so
     * returning from that screen recomputes the badge.
     */
    private boolean needsRefresh = true;

    @Override
    public void initViews() {
        // The base class builds the grid first; the title icons and the ad card are added
        // afterwards.
        super.initViews();
        initTitleView();
        scrollLayout = getView().findViewById(R.id.layout_scroll);
        // On low memory no card is created and adCard stays null, which the language handler
        // checks.
        if (AdPolicy.isNotLowMemory()) {
            addAdCard();
        }
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return getView().findViewById(R.id.recyclerview);
    }

    @Override
    protected void initTitleView() {
        View view = getView();
        inboxIcon = view.findViewById(R.id.imageview_inbox);
        inboxIcon.setImageDrawable(DrawableUtils.getTintedDrawable(
                R.drawable.vc_comm_inbox,
                R.color.titleview_icon_color));
        // All three icons share this fragment as their click listener, and onClick tells them
        // apart by view id.
        inboxIcon.setOnClickListener(this);
        inboxBadge = view.findViewById(R.id.badge_inbox);
        messageIcon = view.findViewById(R.id.imageview_message);
        messageIcon.setImageDrawable(DrawableUtils.getTintedDrawable(
                R.drawable.vc_send_message,
                R.color.titleview_icon_color));
        messageIcon.setOnClickListener(this);
        messageBadge = view.findViewById(R.id.badge_message);
        moreIcon = view.findViewById(R.id.imageview_more);
        moreIcon.setImageDrawable(DrawableUtils.getTintedDrawable(
                R.drawable.vc_comm_more,
                R.color.titleview_icon_color));
        moreIcon.setOnClickListener(this);
        moreBadge = view.findViewById(R.id.badge_more);
    }

    private void addAdCard() {
        try {
            // Any failure while creating or inserting the card is caught and printed, so the
            // screen carries on without it; if only addView fails, adCard is still set but is not
            // shown.
            adCard = SendMixAdCardFactory.getInstance().createAdView(getActivity());
            scrollLayout.addView(adCard, getAdCardLayoutParams());
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private LinearLayout.LayoutParams getAdCardLayoutParams() {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the top margin separates the
        // card from the content above it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical_below);
        return params;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before the asynchronous check starts, so a second resume during
            // the check does not start another one.
            needsRefresh = false;
            refreshMoreBadge();
        }
    }

    private void refreshMoreBadge() {
        // Both flags are read on the background executor and combined with OR; the consumer's
        // hasNewPhoto therefore receives the combined value, so a share notice alone also shows
        // the badge.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean hasNewPhoto = SettingPreferences.getInstance().hasNewRemoteCameraPhoto();
                boolean hasShareNotice = ShareStateNotifier.getInstance().hasNewNotice();
                emitter.onNext(hasNewPhoto || hasShareNotice);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.from(TaskExecutor.getInstance().getBackgroundExecutor())).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean hasNewPhoto) {
                moreBadge.setVisibility(hasNewPhoto ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_inbox:
                // The inbox badge is hidden before the inbox opens, so it is already gone when the
                // user comes back.
                inboxBadge.setVisibility(View.GONE);
                InboxActivity.launch((BaseActivity) getActivity());
                break;
            case R.id.imageview_message:
                openMessages();
                break;
            case R.id.imageview_more:
                openMine();
                break;
        }
    }

    private void openMessages() {
        // Uses request code 12, as openMine does, then clears the clipboard unread flag and logs
        // the "upload_goto_message" event.
        launchActivityForResult(new Intent(getActivity(), MessageActivity.class), 12);
        ClipboardManager.getInstance().setHasUnreadMessage(false);
        EventLogger.logEvent("upload_goto_message");
    }

    private void openMine() {
        needsRefresh = true;
        launchActivityForResult(new Intent(getContext(), MineActivity.class), 12);
    }

    @Override
    protected void setMessageBadgeVisible(boolean visible) {
        messageBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        getEventListenerProxy().register(LanguageChangeNotifier.getInstance(), new LanguageChangeNotifier.LanguageChangeListener() {
            // On a language change the title and the Clean up row are reset, the ad card is relabelled
            // and the grid is redrawn.
            @Override
            public void onLanguageChanged(boolean active) {
                ((TextView) getView().findViewById(com.omniashare.airpush.R.id.ln)).setText(R.string.app_name);
                ((ItemView) getView().findViewById(R.id.itemview_clean)).setTitle(R.string.send_clean_title);
                // adCard is null when memory was low at startup or when the factory threw.
                if (adCard != null) {
                    adCard.onLanguageChanged();
                }
                requestRefresh();
            }
        });
    }

    @Override
    protected void onShareStateChanged(String action, boolean success) {
        // The badge is shown only for a successful upload and not while InboxActivity is on top;
        // posting to the badge view applies the change on the UI thread, whichever thread reported
        // the upload.
        if (success && !(ActivityHolder.getTopActivity() instanceof InboxActivity)) {
            inboxBadge.post(new Runnable() {
                @Override
                public void run() {
                    inboxBadge.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_send;
    }
}
