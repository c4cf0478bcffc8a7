/*
 * BaseRecyclerFragment keeps the selection in the SelectableAdapter; every path that changes it
 * calls updateBottomView afterwards, so the bar's enabled state follows the selection count.
 * Subclasses supply the adapter and override boolean switches that decide header wrapping,
 * permanent edit mode, select-all and redraw on refresh. Back clears a selection before it leaves
 * the page. The redraw task holds the fragment weakly and does nothing once the fragment is gone
 * or destroyed.
 */
package com.brivanix.kuaiya.ws.component.fragment.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.HeaderFooterWrapperAdapter;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.fragment.BackPressHandler;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager.WsLinearLayoutManager;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

import java.util.ArrayList;

/**
 * A page with a title bar, a vertical list of selectable items and a bottom button bar. Views are
 * bound in initViews, then initTitleView, initRecyclerView and initBottomView run, and the view
 * model is created last. A loading indicator shows until the first updateList. The container gg
 * covers the whole page for child pages opened over the list.
 */
public abstract class BaseRecyclerFragment<T> extends BaseFragment implements BackPressHandler {

    protected TitleView titleView;
    protected RecyclerView recyclerView;
    /**
     * Created in initRecyclerView and null before it; onBackKeyPressed checks for that.
     */
    protected SelectableAdapter<T> adapter;
    /** Set only when isHeaderEnabled(); then it is the RecyclerView's adapter. */
    protected HeaderFooterWrapperAdapter wrapperAdapter;
    protected BottomButtonBar bottomBar;
    private View loadingView;
    /**
     * Starts false, so the first setLoadingViewVisible(true) in initViews does run the hook.
     */
    private boolean loadingViewVisible;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recycler;
    }

    @Override
    protected void initViews() {
        View root = getView();
        titleView = (TitleView) root.findViewById(R.id.titleview);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        bottomBar = (BottomButtonBar) root.findViewById(R.id.bottombar);
        loadingView = root.findViewById(R.id.progressbar_loading);
        // The order matters: updateBottomView reads the adapter that initRecyclerView creates, and
        // the view model comes last so that data cannot arrive before the adapter exists.
        initTitleView();
        initRecyclerView();
        initBottomView();
        updateBottomView();
        setLoadingViewVisible(true);
        initViewModel();
    }

    /**
     * Back goes through the host activity, the menu button deletes the selected items. A list
     * nested in another page shows no title bar of its own.
     */
    @Override
    protected void initTitleView() {
        // A page with a parent fragment is nested, so only top-level pages show their title bar.
        titleView.setVisibility(getParentFragment() == null ? View.VISIBLE : View.GONE);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                getActivity().onBackPressed();
            }

            @Override
            public void onMenuClick() {
                onMultiDelete();
            }
        });
    }

    /**
     * Lays the list out vertically with the adapter from createAdapter, wrapped for headers when
     * isHeaderEnabled(). An always-editing list shows its selection from the start.
     */
    protected void initRecyclerView() {
        recyclerView.setLayoutManager(new WsLinearLayoutManager(getContext()));
        adapter = createAdapter();
        if (isAlwaysEditMode()) {
            // Check mode is set before the adapter is attached, so the first layout already shows
            // the checks.
            adapter.setCheckMode(true);
        }
        if (isHeaderEnabled()) {
            wrapperAdapter = new HeaderFooterWrapperAdapter(adapter);
            // With the wrapper, adapter positions are shifted by the headers; getHeaderCount gives
            // that offset.
            adapter.setWrapper(wrapperAdapter);
            recyclerView.setAdapter(wrapperAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Routes the bar's buttons: index 1 to onWhiteButtonClick, index 2 to onBlueButtonClick. The bar
     * stays hidden unless the subclass shows it.
     */
    protected void initBottomView() {
        bottomBar.setOnButtonClickListener(new BottomButtonBar.OnButtonClickListener() {
            @Override
            public void onButtonClick(int index) {
                // Indices other than 1 and 2 are ignored.
                if (index == 1) {
                    onWhiteButtonClick();
                } else if (index == 2) {
                    onBlueButtonClick();
                }
            }
        });
    }

    /**
     * The buttons act on the selection, so they are enabled only while something is selected.
     */
    protected void updateBottomView() {
        // The bar is disabled as a whole on an empty selection, including the select-all button.
        bottomBar.setEnabled(adapter.getSelectedCount() > 0);
    }

    /**
     * By default the white button selects every item, or clears the selection when all are
     * selected, as long as isSelectAllEnabled().
     */
    public void onWhiteButtonClick() {
        if (!isSelectAllEnabled()) {
            return;
        }
        // With three of three selected this clears the selection; with two of three it selects
        // all.
        if (adapter.isAllSelected()) {
            adapter.clearSelection();
        } else {
            adapter.selectAll();
        }
        updateBottomView();
    }

    /** Hook for the blue (index 2) button. */
    public void onBlueButtonClick() {
    }

    /** Hook: deletes the selected items, usually after asking. */
    public void onMultiDelete() {
    }

    /**
     * An item tap while the selection is shown toggles that item.
     */
    public void onRecyclerItemClick(int position, T item) {
        // Outside check mode taps do nothing here; subclasses override to open the item.
        if (adapter.isCheckMode()) {
            adapter.toggleSelection(item);
            updateBottomView();
        }
    }

    /**
     * Shows the loaded items, hides the loading indicator on the first delivery and refreshes the
     * bottom bar.
     */
    public void updateList(ArrayList<T> list) {
        adapter.setData(list);
        // Later deliveries find the indicator already hidden, so the hook does not run again.
        setLoadingViewVisible(false);
        updateBottomView();
    }

    /**
     * Hook run whenever the loading indicator is shown or hidden; overrides call super.
     */
    protected void onLoadingViewChanged(boolean visible) {
        // Overrides must call super, because this line is what actually hides the indicator.
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLoadingViewVisible(boolean visible) {
        // The guard makes onLoadingViewChanged fire only when visibility really changes.
        if (loadingViewVisible != visible) {
            loadingViewVisible = visible;
            onLoadingViewChanged(visible);
        }
    }

    /** Headers added to wrapperAdapter come before the items; 0 without a wrapper. */
    public int getHeaderCount() {
        return wrapperAdapter != null ? wrapperAdapter.getHeaderCount() : 0;
    }

    /** Bottom padding that keeps the last rows clear of the bottom bar. */
    protected int getRecyclerViewPaddingBottomInEdit() {
        // The bottom bar's height, from the dimension resource, used as padding.
        return ResourcesUtil.getDimensionPixelSize(R.dimen.bottombar_height);
    }

    /**
     * Back first clears a selection, unless the list is always editing.
     */
    @Override
    public boolean handleBackPressed() {
        return onBackKeyPressed();
    }

    protected boolean onBackKeyPressed() {
        // Returning true consumes back; false lets the host go back. An always-editing list keeps
        // its selection, so back leaves it directly.
        if (!isAlwaysEditMode() && adapter != null && adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            updateBottomView();
            return true;
        }
        return false;
    }

    /**
     * The refresh task redraws the items when a requested refresh runs on resume, if
     * isRefreshEnabled().
     */
    @Override
    protected void createHandler() {
        // Holding the fragment weakly lets the task outlive the page without keeping it in memory.
        refreshLoader = new ListRedrawTask(this);
    }

    /** Whether items are redrawn when the page comes back with a refresh pending. */
    protected boolean isRefreshEnabled() {
        return true;
    }

    /** Whether the white button selects and unselects all items. */
    public boolean isSelectAllEnabled() {
        return true;
    }

    /** Whether the selection stays shown for the whole life of the page. */
    protected boolean isAlwaysEditMode() {
        return false;
    }

    /** Whether the adapter is wrapped so that header and footer items can be added. */
    protected boolean isHeaderEnabled() {
        return false;
    }

    protected abstract SelectableAdapter<T> createAdapter();

    private static class ListRedrawTask extends WeakOwnerTask<BaseRecyclerFragment<?>> {

        ListRedrawTask(BaseRecyclerFragment<?> owner) {
            super(owner, 0);
        }

        @Override
        protected void onRefresh() {
            BaseRecyclerFragment<?> fragment = getOwner();
            // The owner may be collected or already destroyed by the time the refresh runs, and
            // the adapter may not exist yet.
            if (fragment == null || fragment.destroyed || fragment.adapter == null
                    || !fragment.isRefreshEnabled()) {
                return;
            }
            // Only the bound items are redrawn from existing data, and the bottom bar is updated
            // because the selection count may have changed.
            fragment.adapter.notifyItemsChanged();
            fragment.updateBottomView();
        }
    }
}
