/*
 * Drives a send screen whose grid of file-type tiles opens a media activity, with a storage
 * permission request before most of them. The subclass supplies the RecyclerView, which gets a
 * 4-column layout and this class's adapter. Tile clicks and the separate clean-up row both go
 * through openMediaWithPermission and then startSendMediaActivity. initData creates a
 * FragmentHandler that holds this fragment weakly: message 0 starts an off-thread unread check
 * whose result reaches the subclass through setMessageBadgeVisible, and its onRefresh redraws the
 * adapter. Registered notifiers feed that handler or requestRefresh, and upload results also reach
 * the onShareStateChanged hook.
 */
package com.brivanix.kuaiya.web.ui.send;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardManager;
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardNotifier;
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.base.fragment.FragmentUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.activity.permission.PermissionCallback;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager.WsGridLayoutManager;
import com.brivanix.kuaiya.ws.component.status.StatusNotifier;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.upload.FileUploadNotifier;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public abstract class BaseSendFragment extends BaseFragment {

    /**
     * Created in initContentView and cleared in onDestroy, so it is null until the views are
     * built; FragmentHandler.onRefresh dereferences it.
     */
    private SendFileTypeAdapter adapter;

    private RecyclerView recyclerView;

    @Override
    public void initViews() {
        initContentView();
    }

    @Override
    protected void initContentView() {
        // getRecyclerView looks inside the fragment's view, so this method must run after the view
        // exists, as initViews ensures.
        recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new WsGridLayoutManager(getContext(), 4));
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, an enclosing scrolling parent moves the grid together with
        // the rest of the page instead of the grid scrolling by itself.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new SendFileTypeAdapter(getActivity());
        adapter.setItemClickEnabled(true);
        recyclerView.setAdapter(adapter);
        // The listener receives the item's Integer type rather than its adapter position, and that
        // type is what becomes the send position handed to the activity.
        adapter.setOnItemClickListener(new OnItemClickListener<Integer>() {
            @Override
            public void onItemClick(View view, final int position, Integer type) {
                openMediaWithPermission(type);
            }
        });
        // Clean up (send position 9) is no tile of the grid: its row below opens it the same way.
        getView().findViewById(R.id.itemview_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaWithPermission(9);
            }
        });
    }

    private void openMediaWithPermission(final int position) {
        // Index 5 is opened without asking for storage permission.
        if (position != 5) {
            // Permission state is captured before the request so that onGranted can tell a fresh
            // grant from one already held.
            final boolean hasPermission = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            ((BaseActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ResourcesUtil.getString(R.string.permission_explain_external_storage_send),
                    new PermissionCallback() {
                        @Override
                        public void onGranted(String... strings) {
                            // A refresh is requested only for a newly granted permission; if it
                            // was already held, the activity launches with no refresh.
                            if (!hasPermission) {
                                requestRefresh();
                            }
                            startSendMediaActivity(position);
                        }

                        @Override
                        public void onDenied(String... strings) {

                        }
                    });
        } else {
            startSendMediaActivity(position);
        }
    }

    private void startSendMediaActivity(int position) {
        Intent intent = new Intent(getActivity(), SendMediaActivity.class);
        // The target activity reads the chosen index from the "intent_data_send_pos" extra; the
        // result comes back under request code 11.
        intent.putExtra("intent_data_send_pos", position);
        launchActivityForResult(intent, 11);
    }

    @Override
    public void initData() {
        // refreshLoader and loaded are not declared in this class and are inherited. Message 0 is
        // sent at once, so the unread badge is checked at start without waiting for a clipboard
        // change.
        refreshLoader = new FragmentHandler(this, 1000);
        loaded = false;
        refreshLoader.sendEmptyMessage(0);
    }

    private void checkUnreadMessages() {
        try {
            // hasPendingMessages runs on the message executor and the result is delivered on the
            // main thread, because setMessageBadgeVisible changes views. The try block catches
            // failures raised while the chain is built and subscribed.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) {
                    emitter.onNext(ClipboardManager.getInstance().hasPendingMessages());
                    emitter.onComplete();
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.from(TaskExecutor.getInstance().getMessageExecutor())).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean hasUnreadMessage) {
                    setMessageBadgeVisible(hasUnreadMessage);
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        getEventListenerProxy().register(ClipboardNotifier.getInstance(), new ClipboardNotifier.ClipboardListener() {
            @Override
            public void onChanged() {
                // A clipboard change reuses message 0, so the badge check passes through the
                // handler, which drops it once the fragment is unavailable.
                refreshLoader.sendEmptyMessage(0);
            }
        });
        getEventListenerProxy().register(FileUploadNotifier.getInstance(), new FileUploadNotifier.FileUploadListener() {
            @Override
            public void onFileUploaded(String action, boolean success) {
                requestRefresh();
                // The refresh is requested first; the subclass hook then gets the same action and
                // success flag.
                onShareStateChanged(action, success);
            }
        });
        getEventListenerProxy().register(SendFileChangeReport.INSTANCE, new SendFileChangeReport.FileChangeListener() {
            @Override
            public void onFileChanged() {
                // The refresh runs 1000 ms after the change report on the handler's thread, e.g. a
                // report at time t refreshes at t + 1 s.
                refreshLoader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestRefresh();
                    }
                }, 1000L);
            }
        });
        getEventListenerProxy().register(StatusNotifier.getInstance(), new StatusNotifier.StatusListener() {
            @Override
            public void onStatusChanged(String action, boolean success) {
                requestRefresh();
            }
        });
    }

    /**
     * Holding the fragment through a weak owner lets queued messages outlive it without keeping it
     * alive. Each entry point re-checks the owner: handleMessage through
     * FragmentUtils.isUnavailable, onRefresh through isFragmentGone.
     */
    private static class FragmentHandler extends WeakOwnerTask<BaseSendFragment> {

        FragmentHandler(BaseSendFragment baseFragment, int delay) {
            super(baseFragment, delay);
        }

        private boolean isFragmentGone(BaseSendFragment fragment) {
            return fragment == null || fragment.destroyed;
        }

        @Override
        public void handleMessage(Message msg) {
            BaseSendFragment fragment = getOwner();
            if (FragmentUtils.isUnavailable(fragment)) {
                return;
            }
            // Only code 0 is handled here; every other message goes to WeakOwnerTask's own
            // handling.
            if (msg.what == 0) {
                fragment.checkUnreadMessages();
            } else {
                super.handleMessage(msg);
            }
        }

        @Override
        public void onRefresh() {
            BaseSendFragment fragment = getOwner();
            if (isFragmentGone(fragment)) {
                return;
            }
            fragment.adapter.notifyItemsChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is cleared after the base class has finished its own teardown.
        adapter.clear();
    }

    /**
     * Called after every upload event with its action and success flag; the default does nothing,
     * and SendFragment overrides it to show the inbox badge.
     */
    protected void onShareStateChanged(String action, boolean success) {

    }

    protected abstract void setMessageBadgeVisible(boolean visible);

    protected abstract RecyclerView getRecyclerView();
}
