/*
 * PreviewFragment keeps imageList as its own copy of the listener's list and rebuilds it only when
 * listReloadPending is set. Positions always index imageList. From it, showCurrent builds pages,
 * which is either the whole list or the single file at currentPosition, and the pager adapter
 * reads pages. Selection state is never stored here: updateBars asks the listener each time and
 * redraws the check and count. A deletion removes the file from storage and from imageList through
 * imageDeleter, then afterDelete either closes the preview or shows the file now at that position.
 * Setters called before the view exists only store their values, and initViews applies them.
 */
package com.brivanix.kuaiya.ws.component.fragment.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.view.actionView.ActionView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen image pager over a list page, which is its OnPreviewListener. The top bar has a back
 * button, the position and, when selecting is allowed, the selection count and a check for the
 * shown image; subclasses may add an action bar at the bottom. Tapping the image fades both bars
 * out or back in.
 */
public class PreviewFragment extends BaseFragment {

    public interface OnDeleteListener {
        void onDelete(File file);
    }

    /**
     * Deletes a previewed file from storage and drops it from the pages.
     */
    public class ImageDeleter {
        /**
         * Only imageList loses the file; the listener's list is untouched, so isListChanged turns
         * true. pages is rebuilt only when afterDelete runs showCurrent.
         */
        public void delete(File file) {
            FileUtils.deleteFile(file, true);
            imageList.remove(file);
        }
    }

    /**
     * Exposed to subclasses so their action bar can delete the shown file.
     */
    protected final ImageDeleter imageDeleter = new ImageDeleter();
    /** Tells the list page about a deletion; set together with the preview listener. */
    protected OnDeleteListener onDeleteListener;

    private OnPreviewListener previewListener;
    private boolean selectAllowed;
    private boolean showAll;
    /**
     * Index into imageList, not into pages; in single-file mode the pager itself is always at
     * index 0.
     */
    private int currentPosition;
    /** Re-read the list from the listener before showing, as on the first show. */
    private boolean listReloadPending = true;
    /**
     * Snapshot of the listener's list, kept so that deletions can change it without waiting for a
     * reload.
     */
    private final ArrayList<File> imageList = new ArrayList<>();
    /**
     * What the pager shows: all of imageList when showAll is set, otherwise at most one file.
     */
    private final ArrayList<File> pages = new ArrayList<>();

    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private View topBar;
    private TextView titleText;
    private TextView selectCountText;
    private TextView selectView;
    private ActionView actionView;
    /**
     * Starts true because the bars begin visible; setBarsShown compares against it to skip
     * repeated requests.
     */
    private boolean barsShown = true;
    /**
     * The running fades are kept so that a new fade can cancel the old one before it starts.
     */
    private Animator topBarAnimator;
    private Animator actionBarAnimator;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview;
    }

    public void setOnPreviewListener(final OnPreviewListener listener) {
        previewListener = listener;
        // The delete listener forwards to the listener passed here, so it is replaced every time
        // the listener is set.
        onDeleteListener = new OnDeleteListener() {
            @Override
            public void onDelete(File file) {
                listener.onDeleteFile(file);
            }
        };
    }

    /**
     * @param allowSelect shows the selection check and count
     * @param showAll pages through the whole list; otherwise only the file at the position is shown
     */
    public void setSelectOptions(boolean allowSelect, boolean showAll) {
        this.selectAllowed = allowSelect;
        this.showAll = showAll;
        // Before the view exists the pager and bars are not bound yet; initViews' showCurrent
        // picks the options up later.
        if (getView() != null) {
            showCurrent();
        }
    }

    /**
     * Moves to the position in the listener's list; refresh re-reads that list first.
     */
    public void setCurrentPosition(int position, boolean refresh) {
        // The position is not clamped here; showCurrent does that. For example, 7 with five files
        // becomes 4.
        currentPosition = position;
        if (refresh) {
            listReloadPending = true;
        }
        if (getView() != null) {
            showCurrent();
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** The shown file, or null when there is none. */
    public File getCurrentImage() {
        // This check also covers an empty list, where showCurrent leaves the position at 0.
        if (currentPosition >= 0 && currentPosition < imageList.size()) {
            return imageList.get(currentPosition);
        }
        return null;
    }

    /** True when the listener's list no longer holds the files shown here. */
    public boolean isListChanged() {
        // ArrayList.equals compares elements in order, so a removed, added or reordered file makes
        // this true.
        return previewListener != null && !imageList.equals(previewListener.getPreviewList());
    }

    /** True while the bars are fading in or out. */
    public boolean isAnimating() {
        return (topBarAnimator != null && topBarAnimator.isRunning())
                || (actionBarAnimator != null && actionBarAnimator.isRunning());
    }

    @Override
    protected void initViews() {
        View root = getView();
        viewPager = (ViewPager) root.findViewById(R.id.viewpager_preview);
        topBar = root.findViewById(R.id.layout_preview_top);
        titleText = (TextView) root.findViewById(R.id.textview_preview_title);
        selectCountText = (TextView) root.findViewById(R.id.textview_preview_count);
        selectView = (TextView) root.findViewById(R.id.textview_preview_select);
        actionView = (ActionView) root.findViewById(R.id.actionview_preview);
        root.findViewById(R.id.textview_preview_back).setOnClickListener(this);
        selectView.setOnClickListener(this);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Only in showAll mode do pager positions match imageList positions; otherwise the single
        // page is at index 0 and currentPosition must stay as it is.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (showAll) {
                    currentPosition = position;
                }
                updateBars();
            }
        });
        if (hasActionView()) {
            actionView.setVisibility(View.VISIBLE);
            initActionView(actionView);
        }
        // listReloadPending starts true, so this first call loads the list from the listener.
        showCurrent();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A preview shown again always starts with its bars visible, even if a tap had hidden them
        // before.
        if (!hidden) {
            setBarsShown(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textview_preview_back) {
            if (previewListener != null) {
                previewListener.closePreview();
            }
        } else if (id == R.id.textview_preview_select) {
            toggleSelection();
        }
    }

    /** Whether the bottom action bar is shown. */
    protected boolean hasActionView() {
        return false;
    }

    /** Hook: fills the action bar; called once when hasActionView(). */
    protected void initActionView(ActionView actionView) {
    }

    /**
     * Run after a deletion from the preview: hides the progress dialog, then closes the preview when
     * nothing is left or shows the file now at the position.
     */
    protected void afterDelete() {
        // Every deletion path ends here, so the progress dialog is hidden even when the preview
        // then closes.
        hideProgressDialog();
        if (imageList.isEmpty()) {
            if (previewListener != null) {
                previewListener.closePreview();
            }
            return;
        }
        // The list is not reloaded unless a reload is pending, so the clamp works on the shortened
        // imageList. For example, deleting index 2 of three files leaves two, and the position
        // moves to 1.
        showCurrent();
    }

    private void toggleSelection() {
        File file = getCurrentImage();
        if (file == null || previewListener == null) {
            return;
        }
        // The file's readability is passed as canTransfer. updateBars then reads the new state
        // back, which relies on the listener having applied the toggle before it returns.
        previewListener.onSelectChanged(file.canRead(), currentPosition, file);
        updateBars();
    }

    private void showCurrent() {
        // Each request reloads once; later calls reuse the copy, so local deletions are kept.
        if (listReloadPending && previewListener != null) {
            imageList.clear();
            imageList.addAll(previewListener.getPreviewList());
            listReloadPending = false;
        }
        // The upper bound is clamped first so that an empty list ends at 0 rather than -1: with
        // size 0 the value becomes -1, then 0.
        if (currentPosition >= imageList.size()) {
            currentPosition = imageList.size() - 1;
        }
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        pages.clear();
        if (showAll) {
            pages.addAll(imageList);
        } else if (currentPosition < imageList.size()) {
            pages.add(imageList.get(currentPosition));
        }
        // getItemPosition returns POSITION_NONE, so this notification re-creates every page.
        pagerAdapter.notifyDataSetChanged();
        if (!pages.isEmpty()) {
            // The jump is made without a scroll animation and is skipped for an empty pager.
            viewPager.setCurrentItem(showAll ? currentPosition : 0, false);
        }
        updateBars();
    }

    private void updateBars() {
        int total = imageList.size();
        // The position is shown one-based: index 0 of five files passes 1 and 5 to the format
        // string.
        titleText.setText(total == 0 ? "" : getString(R.string.preview_position, currentPosition + 1, total));
        File file = getCurrentImage();
        // With selecting disabled or no file to show, both the check and the count are hidden.
        if (!selectAllowed || previewListener == null || file == null) {
            selectView.setVisibility(View.GONE);
            selectCountText.setVisibility(View.GONE);
            return;
        }
        selectView.setVisibility(View.VISIBLE);
        selectCountText.setVisibility(View.VISIBLE);
        selectCountText.setText(getString(R.string.preview_selected_count, previewListener.getSelectNum()));
        if (previewListener.isFileSelected(currentPosition, file)) {
            int index = previewListener.getSelectedIndex(currentPosition, file);
            // The badge is the one-based rank among the selected files; a selected file that the
            // listener reports at -1 gets a blank check.
            selectView.setText(index >= 0 ? String.valueOf(index + 1) : "");
            selectView.setBackgroundColor(ResourcesUtil.getColor(R.color.preview_select_checked));
        } else {
            selectView.setText("");
            selectView.setBackgroundColor(ResourcesUtil.getColor(R.color.preview_select_unchecked));
        }
    }

    private void setBarsShown(boolean shown) {
        // This makes repeated calls with the same value harmless, so an already visible bar does
        // not restart its fade.
        if (barsShown == shown) {
            return;
        }
        barsShown = shown;
        topBarAnimator = fadeBar(topBarAnimator, topBar, shown);
        if (hasActionView()) {
            actionBarAnimator = fadeBar(actionBarAnimator, actionView, shown);
        }
    }

    /**
     * Fades the bar in or out from where it is now, stopping the bar's previous fade first.
     */
    private Animator fadeBar(Animator previous, final View bar, final boolean show) {
        if (previous != null) {
            // Cancelling makes the old fade's listener mark itself cancelled, so its end callback
            // does not hide a bar that is now fading back in.
            previous.cancel();
        }
        if (show) {
            // A bar hidden at the end of a fade-out is GONE, so it must be made visible before its
            // alpha can be seen rising.
            bar.setVisibility(View.VISIBLE);
        }
        // The fade starts from the current alpha, so reversing halfway continues from where the
        // bar is instead of jumping.
        Animator animator = ObjectAnimator.ofFloat(bar, View.ALPHA, bar.getAlpha(), show ? 1f : 0f);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            // Each fade keeps its own flag, because Android calls onAnimationEnd after
            // onAnimationCancel.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a fade-out that ran to the end sets the bar to GONE, so a hidden bar does
                // not take taps.
                if (!show && !cancelled) {
                    bar.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
        return animator;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page is a new ImageView; tapping it toggles both bars.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBarsShown(!barsShown);
                }
            });
            // Glide.with(fragment) ties the load to this fragment's lifecycle.
            Glide.with(PreviewFragment.this).load(pages.get(position)).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /** Pages are re-created after a change, so a deleted or replaced file is not shown. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
