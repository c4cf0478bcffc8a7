/*
 * Builds the inbox category list in code and fills in per-category file counts off the main
 * thread. initContentView creates one ItemView per category in the layout's container and
 * remembers each one in categoryItems. The base fragment's refresh loader, a CountTask set up in
 * createHandler, calls loadCounts. loadCounts counts every category on the task executor and hands
 * the array to showCounts on the UI thread. onResume marks a refresh as needed before the base
 * resume runs.
 */
package com.brivanix.kuaiya.web.ui.inbox;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.inbox.detail.InboxDetailActivity;
import com.brivanix.kuaiya.web.ui.inbox.util.InboxCategories;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.view.itemview.ItemView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.InboxManager;

/**
 * The inbox overview: one row per category (all, image, audio, video, document, archive, apk,
 * other — the order of {@link InboxCategories}) with the number of received files in it. A row
 * opens InboxDetailActivity on that category. The counts are read again on every resume, since
 * the detail screens delete, rename and unzip files.
 */
public class InboxAllFragment extends BaseFragment {

    /**
     * Categories 0 to 7 index categoryItems, InboxCategories and InboxManager.countFiles alike, so
     * all of these must stay in step with this count.
     */
    private static final int CATEGORY_COUNT = 8;

    private final ItemView[] categoryItems = new ItemView[CATEGORY_COUNT];

    @Override
    protected void initViews() {
        super.initViews();
        initTitleView();
        initContentView();
    }

    @Override
    protected void initTitleView() {
        TitleView titleView = (TitleView) requireView().findViewById(R.id.titleview);
        titleView.setTitle(R.string.comm_inbox);
        titleView.setLeftButtonText(R.string.comm_back);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initContentView() {
        LinearLayout container = (LinearLayout) requireView().findViewById(R.id.layout_inbox_categories);
        for (int pos = 0; pos < CATEGORY_COUNT; pos++) {
            // The click listener captures this value, and the loop variable keeps changing, so a
            // final copy is needed.
            final int categoryPos = pos;
            ItemView item = new ItemView(getContext());
            item.setTitle(InboxCategories.getTitleResId(pos));
            item.setIcon(DrawableUtils.getTintedDrawable(InboxCategories.getIconResId(pos), R.color.black_600));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(categoryPos);
                }
            });
            container.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Kept so that showCounts can set this row's count later.
            categoryItems[pos] = item;
        }
    }

    @Override
    protected void createHandler() {
        // CountTask is a static nested class, so it holds no implicit reference to the fragment
        // and reaches it only through getOwner().
        refreshLoader = new CountTask(this);
    }

    @Override
    public void onResume() {
        // Files may have changed in a category screen; count them again on the way back.
        needRefresh = true;
        super.onResume();
    }

    private void openCategory(int pos) {
        Intent intent = new Intent(getActivity(), InboxDetailActivity.class);
        // Passes the category position, 0 to 7, as an int extra.
        intent.putExtra("intent_data_inbox_pos", pos);
        startActivityWithAnim(intent, 12);
    }

    /**
     * Counts every category off the main thread (each count queries the inbox database) and shows
     * the results once all are known.
     */
    private void loadCounts() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InboxManager manager = InboxManager.getInstance();
                final int[] counts = new int[CATEGORY_COUNT];
                for (int pos = 0; pos < CATEGORY_COUNT; pos++) {
                    counts[pos] = manager.countFiles(pos);
                }
                // The fragment may have been detached during counting; in that case the counts are
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                // Views may only be changed on the main thread, so the finished array is posted
                // there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCounts(counts);
                    }
                });
            }
        });
    }

    private void showCounts(int[] counts) {
        // The view can be gone by the time the posted job runs, for example after the fragment's
        // view was destroyed.
        if (getView() == null) {
            return;
        }
        for (int pos = 0; pos < CATEGORY_COUNT; pos++) {
            if (categoryItems[pos] != null) {
                categoryItems[pos].setDesc(String.valueOf(counts[pos]));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_inbox_all;
    }

    private static class CountTask extends WeakOwnerTask<InboxAllFragment> {

        private CountTask(InboxAllFragment owner) {
            super(owner, 0);
        }

        @Override
        protected void onRefresh() {
            InboxAllFragment owner = getOwner();
            // A null owner means the fragment can no longer be reached, and nothing is counted.
            if (owner != null) {
                owner.loadCounts();
            }
        }
    }
}
