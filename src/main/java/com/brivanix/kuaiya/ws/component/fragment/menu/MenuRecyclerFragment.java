/*
 * Runs a generic selectable list page for a subclass that supplies the adapter and loads the data.
 * The subclass's loadData passes its result to updateList, which keeps the full list in allItems,
 * puts the search-filtered copy into the adapter and then drives footer, empty view, scroll target
 * and bars through onListShown; search changes and deletions reuse that path without a new load.
 * refreshState is the one place that syncs title, bottom bar and list padding with the selection,
 * and ListRefreshTask calls loadData for refresh requests after checking the page is still alive.
 */
package com.brivanix.kuaiya.ws.component.fragment.menu;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.anim.AnimationUtils;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.base.HeaderFooterWrapperAdapter;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.fragment.BackPressHandler;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.fragment.photo.PhotoAdapter;
import com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager.WsGridLayoutManager;
import com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager.WsLinearLayoutManager;
import com.brivanix.kuaiya.ws.component.fragment.titletab.PreviewTitleTabFragment;
import com.brivanix.kuaiya.ws.component.popupwindow.DmListPopupWindow;
import com.brivanix.kuaiya.ws.component.popupwindow.OnItemSelectListener;
import com.brivanix.kuaiya.ws.component.popupwindow.PopupItem;
import com.brivanix.kuaiya.ws.component.progresswheel.ProgressWheel;
import com.brivanix.kuaiya.ws.component.view.actionView.ActionView;
import com.brivanix.kuaiya.ws.component.view.actionView.OnActionClickListener;
import com.brivanix.kuaiya.ws.component.view.fab.Fab;
import com.brivanix.kuaiya.ws.component.view.searchview.DmSearchView;
import com.brivanix.kuaiya.ws.component.view.titletabview.TitleTabView;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListener;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A page with a title bar, a search field with a sort button, an optional header (path bar, tip,
 * storage sizes), a list of selectable items with a footer line, an empty view, a loading wheel, a
 * floating button and a bottom action bar.
 * <p>
 * Views are bound in initViews, then list (createAdapter), title, title tab, search, headers,
 * empty view, bottom bar and floating button are set up, prepareLoad runs and the view model is
 * created last. Loaded items reach the page through {@link #updateList(ArrayList)}.
 * <p>
 * Selection: a list whose isEditEnabled() is true enters edit mode (check marks shown, bottom bar
 * up) with its first selected item and leaves it through the edit controller or Back; any other
 * list shows its selection all the time and only clears it. The title's select-all (menu) button
 * selects every item, or none when all are selected.
 * <p>
 * A row's menu lists the keys getMenuItems gives and sends the picked key to its onMenu hook; the
 * bottom bar's actions go to the onMulti hooks.
 */
public abstract class MenuRecyclerFragment<T> extends BaseFragment
        implements TitleListener, BackPressHandler {

    /** Bottom bar action codes (see ActionView). */
    public static final int ACTION_SEND = 0;
    public static final int ACTION_QR_SHARE = 1;
    public static final int ACTION_BLUETOOTH_SEND = 2;
    public static final int ACTION_SHARE = 3;
    public static final int ACTION_ZIP = 5;
    public static final int ACTION_COPY = 6;
    public static final int ACTION_DELETE = 7;
    public static final int ACTION_DELETE_RECORD = 8;
    public static final int ACTION_SELECT_IMAGE = 10;
    public static final int ACTION_TAKE_PHOTO = 11;
    public static final int ACTION_SELECT_CAPTURE_RECORD = 12;
    public static final int ACTION_CONFIRM = 13;
    public static final int ACTION_GENERATE_GIF = 15;

    /**
     * Holds the data and the selection; created by createAdapter in initRecyclerView and wrapped
     * before it reaches the RecyclerView.
     */
    protected SelectableAdapter<T> adapter;
    /**
     * Its adapter is wrapperAdapter, not adapter, so its positions count the headers first.
     */
    protected RecyclerView recyclerView;
    protected TitleView titleView;
    /** Created when isTabEnabled(); shown as the title bar's custom title. */
    protected TitleTabView titleTabView;
    protected DmSearchView searchView;
    /** The bottom action bar. */
    protected ActionView bottomView;
    /** Holder for custom bottom content (e.g. an input bar), below the action bar. */
    protected ViewGroup bottomLayout;
    /**
     * A new controller on every initViews; its doCancelEdit ends the selection.
     */
    protected EditController editController;
    protected EmptyStateView emptyView;
    /** Header above the list (path bar, tip, filter), filled by initPathHeader. */
    protected ViewGroup pathHeader;
    /** Header above pathHeader for storage sizes, filled by addSdcardSizeView. */
    protected ViewGroup topLayout;
    protected Fab floatingButton;
    /**
     * Main-thread handler for posted UI work; onDestroyView drops its callbacks so none runs
     * against a destroyed view.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /** Sort order (0 name, 1 time, 2 size, 3 install state); the next load after a change scrolls to the top. */
    protected int sortType = 1;
    /**
     * Set by a subclass along with a new sortType; updateList clears it after scrolling to the
     * top.
     */
    protected boolean sortChanged;
    /** Path of the file the list marks (e.g. just unzipped or renamed). */
    protected String tagPath;
    /** When set, the next loaded list scrolls to scrollPosition. */
    protected boolean needScrollToPosition;
    /**
     * A data position, without headers; getHeaderCount() is added when scrolling, and a negative
     * value means no target.
     */
    protected int scrollPosition = -1;
    /** True once a list has been delivered. */
    protected boolean dataLoaded;
    /** True while a folder is being entered; the next list counts as a new path. */
    protected boolean entering;
    /** When set, the next resume loads the list again. */
    protected boolean reloadOnResume;
    /** Whether the loading wheel shows until the first list arrives. */
    protected boolean showLoadingView = true;
    /** Position of the item last shown in a preview. */
    protected int selectedPosition = -1;

    /**
     * Wraps adapter to add header and footer rows; a RecyclerView position is the data position
     * plus getHeaderCount().
     */
    private HeaderFooterWrapperAdapter wrapperAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewGroup bottomContainer;
    private ProgressWheel loadingView;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Built on the first updateFooter and reused, so adding and removing it always concerns the
     * same footer row.
     */
    private HeaderFooterWrapperAdapter.HeaderFooterItem footerItem;
    private TextView footerTextView;
    /** Everything last delivered to updateList, before the search filter. */
    private final ArrayList<T> allItems = new ArrayList<>();
    /**
     * The trimmed query, "" while not searching; dispatchSearchText compares against it to skip
     * unchanged text.
     */
    private String searchKey = "";
    /**
     * Lets onSearchOpened fire once per search; reset when the query becomes empty.
     */
    private boolean searchOpened;
    /**
     * Mirrors the wheel's visibility, so onLoadingChanged fires only on a real change.
     */
    private boolean loadingVisible;
    /**
     * Blocks further load-more requests until the next list reaches updateList.
     */
    private boolean loadingMore;
    /**
     * Null until the first dispatch, so the very first visibility, shown or hidden, always reaches
     * the hooks.
     */
    private Boolean visibleState;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu_recycler;
    }

    @Override
    protected void createHandler() {
        // ListRefreshTask reaches the page only through getOwner() and checks it is still alive
        // before calling loadData.
        refreshLoader = new ListRefreshTask(this, getUpdateThrottle());
    }

    @Override
    protected void initViews() {
        super.initViews();
        View root = getView();
        titleView = (TitleView) root.findViewById(R.id.titleview);
        searchView = (DmSearchView) root.findViewById(R.id.searchview);
        topLayout = (ViewGroup) root.findViewById(R.id.layout_menurecycler_top);
        pathHeader = (ViewGroup) root.findViewById(R.id.layout_menurecycler_path_header);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefreshlayout_menurecycler);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        emptyView = (EmptyStateView) root.findViewById(R.id.emptyview_menurecycler);
        loadingView = (ProgressWheel) root.findViewById(R.id.progresswheel_menurecycler);
        floatingButton = (Fab) root.findViewById(R.id.fab_menurecycler);
        bottomContainer = (ViewGroup) root.findViewById(R.id.layout_menurecycler_bottom_container);
        bottomView = (ActionView) root.findViewById(R.id.actionview_menurecycler);
        bottomLayout = (ViewGroup) root.findViewById(R.id.layout_menurecycler_bottom);
        editController = new EditController();

        // The adapter must exist first: onAdapterCreated, the tag path hook and the later
        // refreshState all use it.
        initRecyclerView();
        onAdapterCreated();
        // A tagPath set before the views existed, e.g. while reading the intent extras in
        // initData, is passed to the hook now that the list exists.
        if (!TextUtils.isEmpty(tagPath)) {
            onTagPathChanged(tagPath);
        }

        titleView.setOnTitleViewListener(this);
        initTitleView();
        // The tab is set as the title bar's custom title after initTitleView has configured the
        // normal title bar.
        if (isTabEnabled()) {
            titleTabView = new TitleTabView(getContext());
            initTitleTab();
            titleView.setCustomTitleView(titleTabView);
        }

        setupSearchView();
        // Comes after setupSearchView because it configures the right button of the same
        // searchView.
        initSortMenu();

        // Storage sizes go into topLayout whatever isHeaderEnabled() says; setSdcardVisible
        // decides whether that strip shows.
        addSdcardSizeView();
        if (isHeaderEnabled()) {
            initPathHeader();
        }
        // Shown only when enabled and the hook actually added a child, so a subclass that enables
        // headers but adds nothing gets no empty strip.
        pathHeader.setVisibility(isHeaderEnabled() && pathHeader.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        if (isEmptyViewEnabled()) {
            initEmptyView();
        }

        // Every action code from the bar goes through dispatchAction, which also gates send and
        // share.
        bottomView.setOnActionClickListener(new OnActionClickListener() {
            @Override
            public void onActionClick(int action) {
                dispatchAction(action);
            }
        });
        initBottomView();
        setupSendBar();

        // Hidden unless the subclass opts in through hasFloatingButton(); the click listener is
        // set either way.
        floatingButton.setVisibility(hasFloatingButton() ? View.VISIBLE : View.GONE);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFloatingButtonClick();
            }
        });
        initFloatingButton();

        // Pull-to-refresh calls loadData directly, without refreshLoader or isRefreshEnabled();
        // updateList stops the spinner when the list arrives.
        swipeRefreshLayout.setEnabled(isPullRefreshEnabled());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // prepareLoad, then refreshState so title and bars match the still-empty adapter, and the
        // view model last, so data it delivers finds every view ready.
        prepareLoad();
        refreshState();
        initViewModel();
    }

    /**
     * The loading wheel shows from the next frame on, unless a list arrived meanwhile or the
     * subclass turned showLoadingView off.
     */
    @Override
    protected void onViewReady() {
        super.onViewReady();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // destroyed guards a post that still runs after the page is gone, and a list
                // already delivered keeps the wheel hidden.
                if (!destroyed && showLoadingView && !dataLoaded) {
                    setLoadingVisible(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before loading, so a loadData that sets it again schedules exactly one more
        // reload.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadData();
        }
        // A hidden page, e.g. a tab not on screen, is not reported visible on resume;
        // onHiddenChanged reports it once it is shown.
        if (!isHidden()) {
            dispatchVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause always reports hidden; dispatchVisibility drops the call when the page is already
        // reported hidden.
        dispatchVisibility(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding the fragment, e.g. when switching tabs, is reported without any pause
        // or resume.
        dispatchVisibility(!hidden);
    }

    @Override
    public void onDestroyView() {
        // Pending posts (the loading wheel check, reloadList, onItemsDeleted) are removed before
        // the view goes, so none of them touches the old views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    // ---------------------------------------------------------------- title

    /** Hook: sets up the title bar. The left text is getTitleLeftId() when that is not 0. */
    protected void initTitleView() {
        if (getTitleLeftId() != 0) {
            titleView.setLeftButtonText(getTitleLeftId());
        }
    }

    /**
     * Shows the selection in the title: the count as subtitle while something is selected and the
     * select-all check while there are items to select.
     */
    protected void refreshActionBar() {
        if (titleView == null || adapter == null) {
            return;
        }
        int count = adapter.getSelectedCount();
        // The count is formatted into the resource with the device locale; e.g. 3 selected shows
        // that text with 3 and the subtitle becomes visible, while 0 hides it.
        titleView.setSubTitle(String.format(Locale.getDefault(),
                ResourcesUtil.getString(R.string.menurecycler_selected_count), count));
        titleView.setSubTitleVisible(count > 0);
        // Needs items, multi-select and select-all, and an edit-mode list also needs to be
        // editing; e.g. isEditEnabled() true while not editing hides the check even with items.
        boolean selectable = hasData() && supportsMultiSelect() && isSelectAllEnabled()
                && (!isEditEnabled() || isEditing());
        titleView.setSelectAllVisible(selectable);
        titleView.setSelectAllChecked(adapter.isAllSelected());
    }

    /** String resource for the title's left text; 0 keeps the title bar's own. */
    public int getTitleLeftId() {
        return 0;
    }

    /** Hook: sets up titleTabView (texts, listener); runs only when isTabEnabled(). */
    protected void initTitleTab() {
    }

    /**
     * Whether the page shows its own title tab; by default when it is a page of a
     * PreviewTitleTabFragment, whose pages each carry the tab (a TitleTabFragment shows one itself).
     */
    protected boolean isTabEnabled() {
        return getParentFragment() instanceof PreviewTitleTabFragment;
    }

    /** True when the page is hosted by another fragment (a tab host). */
    protected boolean isInTabPage() {
        return getParentFragment() != null;
    }

    /** A title tap scrolls the list to the top. */
    @Override
    public void onTitleClick() {
        if (recyclerView != null) {
            // Position 0 of the RecyclerView, which is the first header row when headers exist.
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Back (title) below the top folder goes up one level through onBackKeyPressed; otherwise it
     * leaves the page through the activity's back handling.
     */
    @Override
    public void onBackClick() {
        // With back disabled, or once detached, the title's back does nothing.
        if (!isBackEnabled() || getActivity() == null) {
            return;
        }
        // Below the root, onBackKeyPressed gets the first chance, and the activity's back runs
        // only when it returns false; at the root the activity's back runs at once, without ending
        // edit mode or search first.
        if (!isAtRoot() && onBackKeyPressed()) {
            return;
        }
        getActivity().onBackPressed();
    }

    /** The title's menu (select-all) button selects all items, or none when all are selected. */
    @Override
    public void onMenuClick() {
        toggleSelectAll();
    }

    public boolean isBackEnabled() {
        return true;
    }

    // ---------------------------------------------------------------- search and sort

    private void setupSearchView() {
        // Only visibility depends on isSearchEnabled(); the listeners below are attached either
        // way.
        searchView.setVisibility(isSearchEnabled() ? View.VISIBLE : View.GONE);
        // The input is found by walking the search view's children; without an EditText nothing is
        // hooked and the search hooks never fire.
        EditText input = findEditText(searchView);
        if (input == null) {
            return;
        }
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus opens the search only once; searchOpened stops repeated focus changes from
                // calling onSearchOpened again until the query is cleared.
                if (hasFocus && !searchOpened) {
                    searchOpened = true;
                    onSearchOpened();
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit; dispatchSearchText ignores edits that trim to the same
                // query, such as a trailing space.
                dispatchSearchText(s.toString());
            }
        });
    }

    private static EditText findEditText(View view) {
        // Depth-first: each child's whole subtree is searched before the next child, and the first
        // EditText met is returned.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the query, narrows the list when isFilterEnabled(), drops a selection made before the
     * search and calls the hooks; an emptied query ends the search.
     */
    private void dispatchSearchText(String text) {
        String key = text == null ? "" : text.trim();
        // Taken before searchKey changes, to detect the step from a query to none.
        boolean wasSearching = isSearching();
        // E.g. "ab" followed by "ab " trims to the same key and returns here: no filtering, no
        // hooks.
        if (key.equals(searchKey)) {
            return;
        }
        searchKey = key;
        if (isFilterEnabled() && adapter != null) {
            // Filters the last full list again without loading; onListShown(false) updates footer,
            // empty view and bars as for a local change.
            adapter.setData(filterItems(allItems));
            onListShown(false);
        }
        // Runs after the key is stored, so isSearching() already sees the new query; emptying the
        // query keeps the selection.
        clearSelectionIfSearching();
        onSearchTextChanged(key);
        // Only the step from a query to none cancels; e.g. "a" to "" calls onSearchCancelled,
        // while "" to "" never gets this far.
        if (wasSearching && !isSearching()) {
            searchOpened = false;
            onSearchCancelled();
        }
    }

    private ArrayList<T> filterItems(ArrayList<T> items) {
        if (!isFilterEnabled() || TextUtils.isEmpty(searchKey)) {
            // A copy even when unfiltered, so the list handed to the adapter is never allItems
            // itself.
            return new ArrayList<>(items);
        }
        // Case-insensitive match on lower-cased key and text; e.g. key "IMG" matches "img_01.jpg"
        // and "my_img.png".
        String key = searchKey.toLowerCase(Locale.getDefault());
        ArrayList<T> result = new ArrayList<>();
        for (T item : items) {
            // Files match by name only, not by their folder path; other items by their toString().
            String text = item instanceof File ? ((File) item).getName() : String.valueOf(item);
            if (text.toLowerCase(Locale.getDefault()).contains(key)) {
                result.add(item);
            }
        }
        return result;
    }

    /** True while the search field holds a query. */
    protected boolean isSearching() {
        return !TextUtils.isEmpty(searchKey);
    }

    /** Hook: the search field got the focus. */
    public void onSearchOpened() {
    }

    /** Hook: the query changed (already trimmed; "" when cleared). */
    public void onSearchTextChanged(String text) {
    }

    /** Hook: the query was cleared. */
    public void onSearchCancelled() {
    }

    /** A selection made before the search may hide behind the filter, so it is dropped. */
    public void clearSelectionIfSearching() {
        if (isSearching() && adapter != null && !adapter.isSelectionEmpty()) {
            clearSelection();
        }
    }

    /** Shows the sort button of the search field when isSortEnabled(); subclasses add the popup. */
    protected void initSortMenu() {
        if (isSortEnabled()) {
            // The icon is set only when sorting is enabled; showRightImageButton below hides the
            // button otherwise.
            searchView.setRightImageButton(DmSearchView.getSortDrawable());
        }
        searchView.showRightImageButton(isSortEnabled());
    }

    // ---------------------------------------------------------------- headers

    /** Hook: fills pathHeader; runs only when isHeaderEnabled(). */
    protected void initPathHeader() {
    }

    /** Hook: fills topLayout with storage sizes. */
    protected void addSdcardSizeView() {
    }

    protected void setSdcardVisible(boolean visible) {
        // Hidden when asked or when addSdcardSizeView added nothing, so an empty strip never
        // shows.
        topLayout.setVisibility(visible && topLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------- list

    /**
     * Creates the adapter, wraps it so that header and footer items can be added, and lays it out
     * as a list, or as a grid of getSpanCount() columns when !isLinearLayout().
     */
    protected void initRecyclerView() {
        adapter = createAdapter();
        wrapperAdapter = new HeaderFooterWrapperAdapter(adapter);
        // The adapter is given its wrapper before any data is set; the RecyclerView itself only
        // ever sees the wrapper.
        adapter.setWrapper(wrapperAdapter);
        if (isLinearLayout()) {
            recyclerView.setLayoutManager(new WsLinearLayoutManager(getContext()));
        } else {
            // A subclass span above 1 wins and is written back to the adapter; otherwise the
            // adapter's own spanCount is kept, e.g. for a PhotoAdapter grid with getSpanCount() 1.
            int span = getSpanCount() > 1 ? getSpanCount() : adapter.spanCount;
            adapter.spanCount = span;
            recyclerView.setLayoutManager(new WsGridLayoutManager(getContext(), span));
            // Grids get space above the first row equal to the adapter's item spacing.
            setRecyclerViewMarginTop(getGridItemMargin());
        }
        recyclerView.setAdapter(wrapperAdapter);
        if (isItemDecorationEnabled()) {
            // Dividers only when enabled: the black one on light themes, the overridable drawable
            // on dark ones.
            if (LayoutUtils.Companion.isLightTheme()) {
                applyBlackDivider();
            } else {
                applyWhiteDivider();
            }
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dy > 0 means scrolling down and canScrollVertically(1) false means the end is
                // reached; loadingMore stays set until updateList, so reaching the end starts one
                // load at a time.
                if (dy > 0 && isLoadMoreEnabled() && !loadingMore && !rv.canScrollVertically(1)) {
                    loadingMore = true;
                    loadData();
                }
            }
        });
        updateRecyclerViewPadding();
    }

    protected abstract SelectableAdapter<T> createAdapter();

    /** Hook: runs right after the adapter is created and attached. */
    public void onAdapterCreated() {
    }

    /** Hook: runs after the views are set up and before initViewModel. */
    protected void prepareLoad() {
    }

    /** Replaces the list's divider with the drawable. */
    protected void setItemDecoration(int drawableResId) {
        if (itemDecoration != null) {
            // Only the decoration added here is removed, so calling this again swaps the divider
            // instead of stacking a second one.
            recyclerView.removeItemDecoration(itemDecoration);
        }
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ResourcesUtil.getDrawable(drawableResId));
        itemDecoration = decoration;
        recyclerView.addItemDecoration(decoration);
    }

    /** Divider for the light theme. */
    protected void applyBlackDivider() {
        setItemDecoration(R.drawable.divider_recyclerview_black200);
    }

    /** Divider for the dark theme. */
    protected void applyWhiteDivider() {
        setItemDecoration(getItemDecorationDrawableId());
    }

    protected int getItemDecorationDrawableId() {
        return R.drawable.divider_menurecycler_white;
    }

    /** Columns of the grid; a value above 1 makes the default layout a grid. */
    protected int getSpanCount() {
        return 1;
    }

    /** A list by default; a grid when getSpanCount() is above 1 or the adapter lays out photo cells. */
    protected boolean isLinearLayout() {
        // A PhotoAdapter always lays out as a grid, even when getSpanCount() is 1.
        return getSpanCount() <= 1 && !(adapter instanceof PhotoAdapter);
    }

    /** Row height in dp, used to tell how many rows fill the screen. */
    protected int getListItemHeight() {
        return 64;
    }

    /** How many items fill one screen. */
    protected int getItemNumInScreen() {
        DimensionUtil screen = DimensionUtil.getInstance();
        if (isLinearLayout()) {
            // Rows that fit plus one partly shown; e.g. a 1920 px screen with 64 dp rows that come
            // to 192 px gives 10 + 1 = 11 items.
            return screen.screenHeight / DimensionUtil.dpToPx(getListItemHeight()) + 1;
        }
        int span = adapter != null ? adapter.spanCount : getSpanCount();
        // Cells are taken as square, screenWidth / span wide, so rows = height * span / width + 1;
        // e.g. 1920 by 1080 with 3 columns gives 5 + 1 = 6 rows, 18 items. Math.max keeps a width
        // of 0 from dividing by zero.
        int rows = screen.screenHeight * span / Math.max(1, screen.screenWidth) + 1;
        return rows * span;
    }

    /** Space above the first grid row, in px. */
    protected int getGridItemMargin() {
        // Before the adapter exists, 6 dp is used.
        return DimensionUtil.dpToPx(adapter != null ? adapter.itemSpacing : 6);
    }

    protected void setRecyclerViewMarginTop(int px) {
        // The margin goes on the SwipeRefreshLayout around the list, so the whole list area moves
        // down.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) swipeRefreshLayout.getLayoutParams();
        lp.topMargin = px;
        swipeRefreshLayout.setLayoutParams(lp);
    }

    /** Bottom padding that keeps the last rows clear of the shown bottom bar. */
    protected int getRecyclerViewPaddingBottomInEdit() {
        return ResourcesUtil.getDimensionPixelSize(R.dimen.menurecycler_bottom_height);
    }

    /** Bottom padding while the bottom bar is hidden. */
    protected int getRecyclerViewPaddingBottomInNormal() {
        return 0;
    }

    protected void updateRecyclerViewPadding() {
        if (recyclerView == null) {
            return;
        }
        // Follows the bar's current visibility, so this must run after the bar is shown or hidden,
        // as refreshState and setBottomViewVisible do.
        int bottom = bottomView != null && bottomView.getVisibility() == View.VISIBLE
                ? getRecyclerViewPaddingBottomInEdit() : getRecyclerViewPaddingBottomInNormal();
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), bottom);
    }

    public int getHeaderCount() {
        // 0 until initRecyclerView has built the wrapper.
        return wrapperAdapter != null ? wrapperAdapter.getHeaderCount() : 0;
    }

    protected T getItem(int position) {
        return adapter != null ? adapter.getItem(position) : null;
    }

    protected LinearLayoutManager getLinearLayoutManager() {
        return (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    protected boolean hasData() {
        return adapter != null && !adapter.isEmpty();
    }

    protected void addHeaderItem(HeaderFooterWrapperAdapter.HeaderFooterItem item) {
        wrapperAdapter.addHeader(item);
    }

    protected void removeHeaderItem(HeaderFooterWrapperAdapter.HeaderFooterItem item) {
        wrapperAdapter.removeHeader(item);
    }

    protected void addFooterItem(HeaderFooterWrapperAdapter.HeaderFooterItem item) {
        wrapperAdapter.addFooter(item);
    }

    protected void removeFooterItem(HeaderFooterWrapperAdapter.HeaderFooterItem item) {
        wrapperAdapter.removeFooter(item);
    }

    /** Redraws every row, headers and footers included; safe from any thread. */
    protected void reloadList() {
        // Runs at once on the main thread, otherwise posted to handler, whose posts onDestroyView
        // removes.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (wrapperAdapter != null) {
                    wrapperAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // ---------------------------------------------------------------- loading

    /** Hook: (re)loads the list; runs on refresh requests (if isRefreshEnabled()), pull and load-more. */
    protected void loadData() {
    }

    /**
     * Shows the loaded items (narrowed by the search when isFilterEnabled()), hides the loading
     * wheel, keeps the selection of items still present and updates footer, empty view and bars.
     * After a sort change the list starts at the top.
     */
    protected void updateList(ArrayList<T> list) {
        // A list that arrives after the page is destroyed, or before the adapter exists, is
        // dropped.
        if (adapter == null || destroyed) {
            return;
        }
        // Read and cleared before any hook runs, so onDataChanged learns whether this list belongs
        // to a newly entered folder.
        boolean pathChanged = entering;
        entering = false;
        // Cleared so that the next scroll to the end can load again.
        loadingMore = false;
        // allItems keeps the unfiltered list for later query changes; a null list counts as empty.
        allItems.clear();
        if (list != null) {
            allItems.addAll(list);
        }
        // Filtered with the current query, so a reload during a search keeps the list narrowed.
        adapter.setData(filterItems(allItems));
        setLoadingVisible(false);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The scroll to the top happens once per sort change, after the sorted data is in the
        // adapter.
        if (sortChanged) {
            sortChanged = false;
            recyclerView.scrollToPosition(0);
        }
        onDataChanged(pathChanged);
        onListShown(true);
        // Set last; from here on the check posted in onViewReady leaves the wheel hidden.
        dataLoaded = true;
    }

    private void onListShown(boolean refresh) {
        // refreshState first, so title and bars match the new data before the subclass's
        // onDataLoaded runs.
        refreshState();
        // refresh is true for a newly delivered list and false when the shown one changed in
        // place, as after a search change or a delete.
        onDataLoaded(refresh, adapter.isEmpty());
        updateTipText();
    }

    /**
     * A list was shown (refresh false when it changed locally, e.g. after a delete): the footer
     * line follows it, the empty view shows for an empty list, and a pending scroll target
     * (needScrollToPosition) is applied. Overrides call super.
     */
    protected void onDataLoaded(boolean refresh, boolean isEmpty) {
        updateFooter(isEmpty);
        // The view is set directly and through showEmptyView or hideEmptyView, so a subclass
        // overriding those still sees every change.
        if (isEmpty && isEmptyViewEnabled()) {
            emptyView.setVisibility(View.VISIBLE);
            showEmptyView();
        } else {
            emptyView.setVisibility(View.GONE);
            hideEmptyView();
        }
        if (needScrollToPosition) {
            needScrollToPosition = false;
            if (scrollPosition >= 0) {
                // E.g. scrollPosition 5 with 2 headers scrolls to row 7; a negative position only
                // clears the flag.
                recyclerView.scrollToPosition(scrollPosition + getHeaderCount());
            }
        }
    }

    /** Hook: updates the header tip after every shown list. */
    public void updateTipText() {
    }

    /** Hook: new data arrived; pathChanged when it belongs to a newly entered folder. */
    protected void onDataChanged(boolean pathChanged) {
    }

    /** Hook: the loading wheel was shown or hidden. */
    protected void onLoadingChanged(boolean visible) {
    }

    /** Shows the loading wheel until the next list arrives. */
    protected void showLoadingView() {
        setLoadingVisible(true);
    }

    private void setLoadingVisible(boolean visible) {
        // Skips repeats, and calls made before initViews has bound the wheel.
        if (loadingView == null || loadingVisible == visible) {
            return;
        }
        loadingVisible = visible;
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        onLoadingChanged(visible);
    }

    /** Delay in ms that joins refresh requests. */
    protected int getUpdateThrottle() {
        return 300;
    }

    // ---------------------------------------------------------------- footer and empty view

    private void updateFooter(boolean isEmpty) {
        if (footerItem == null) {
            footerTextView = new TextView(getContext());
            footerTextView.setGravity(Gravity.CENTER);
            int padding = DimensionUtil.dpToPx(12);
            footerTextView.setPadding(padding, padding, padding, padding);
            footerTextView.setTextColor(ResourcesUtil.getColor(R.color.menurecycler_secondary_text));
            // Full-width RecyclerView params, so the text centres across the whole list.
            footerTextView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footerItem = new HeaderFooterWrapperAdapter.HeaderFooterItem() {
                @Override
                public View getItemView() {
                    return footerTextView;
                }

                @Override
                public void bindView(int position, View itemView) {
                    // Set again on every bind, so the count is current whenever the wrapper
                    // redraws the footer.
                    footerTextView.setText(getFooterText());
                }
            };
        }
        // An empty list or a disabled footer removes the row; otherwise the text is refreshed
        // before the same item object is added.
        if (isFooterEnabled() && !isEmpty) {
            footerTextView.setText(getFooterText());
            addFooterItem(footerItem);
        } else {
            removeFooterItem(footerItem);
        }
    }

    /** Text of the line below the last item. */
    public String getFooterText() {
        return String.format(Locale.getDefault(),
                ResourcesUtil.getString(R.string.menurecycler_footer_count), adapter.getDataCount());
    }

    /** Hook: fills emptyView (image, title, description); runs once when isEmptyViewEnabled(). */
    protected void initEmptyView() {
        // The default empty view shows the generic title only, with no image or description.
        emptyView.setTitle(R.string.menurecycler_empty_title);
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------- selection and edit mode

    /** Selects every item, or none when all are selected. */
    public void toggleSelectAll() {
        // Ignored unless select-all and multi-select are on and the list has items.
        if (adapter == null || !isSelectAllEnabled() || !supportsMultiSelect() || adapter.isEmpty()) {
            return;
        }
        if (adapter.isAllSelected()) {
            adapter.clearSelection();
        } else {
            // An edit-mode list enters it quietly (notify false); refreshState at the end updates
            // title and bars once.
            if (isEditEnabled() && !isEditing()) {
                setEditMode(true, false);
            }
            adapter.selectAll();
        }
        refreshState();
    }

    /** Selects or unselects the item; a list with edit mode enters it on the first selection. */
    protected void toggleItemSelected(int position, T item) {
        if (adapter == null || item == null) {
            return;
        }
        // Edit mode starts quietly before the toggle, so the first selected item already shows
        // with check marks; refreshState below updates title and bars once.
        if (isEditEnabled() && !isEditing()) {
            setEditMode(true, false);
        }
        adapter.toggleSelection(item);
        refreshState();
    }

    /** A tap on a row toggles it while the selection is shown. */
    protected void onItemClick(int position, T item) {
        // Outside check mode this base version ignores the tap.
        if (isEditing()) {
            toggleItemSelected(position, item);
        }
    }

    /** A long press opens the row's menu. */
    protected void onItemLongPress(int position) {
        showMenu(position);
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
            refreshState();
        }
    }

    /** True while items are selected. */
    protected boolean isSelectionActive() {
        return adapter != null && !adapter.isSelectionEmpty();
    }

    /** True while the selection (check marks) is shown. */
    protected boolean isEditing() {
        return adapter != null && adapter.isCheckMode();
    }

    /** Shows a hint and returns true when the list holds nothing. */
    protected boolean isEmptySelection(ArrayList<?> items) {
        if (items == null || items.isEmpty()) {
            ToastUtil.show(R.string.menurecycler_select_first);
            return true;
        }
        return false;
    }

    /**
     * Enters or leaves edit mode: the check marks, the title's edit state and the bottom bar follow;
     * leaving clears the selection. With notify the title and bottom bar are refreshed.
     */
    protected void setEditMode(boolean edit, boolean notify) {
        // A call with the current state does nothing, so no enter or exit hook runs twice.
        if (adapter == null || isEditing() == edit) {
            return;
        }
        // Check mode flips first, so onEnterEditMode and onExitEditMode already see the new state
        // through isEditing().
        adapter.setCheckMode(edit);
        if (edit) {
            titleView.enterEditMode();
            onEnterEditMode();
        } else {
            titleView.exitEditMode();
            onExitEditMode();
        }
        if (notify) {
            refreshState();
        }
    }

    /** Ends the selection: leaves edit mode, or clears the selection of a list without one. */
    protected void exitEditMode() {
        // Pick lists, and lists without edit mode, keep their check mode and only lose the
        // selection.
        if (isEditEnabled() && !isPickMode()) {
            setEditMode(false, true);
        } else {
            clearSelection();
        }
    }

    /** Lets selectable rows be picked, or shows plain rows without check marks and bottom bar. */
    protected void setSelectable(boolean selectable) {
        // Check mode changes only when it differs; the bottom area follows the flag regardless.
        if (adapter != null && adapter.isCheckMode() != selectable) {
            adapter.setCheckMode(selectable);
        }
        setBottomViewVisible(selectable);
    }

    /** Hook: edit mode started. */
    public void onEnterEditMode() {
    }

    /** Hook: edit mode ended. */
    public void onExitEditMode() {
    }

    /** Updates title, bottom bar and list padding after the selection changed. */
    protected void refreshState() {
        // Order: title, bar visibility, bar enabled state, then padding, which reads the bar's new
        // visibility.
        refreshActionBar();
        applyBottomViewVisibility();
        updateBottomView();
        updateRecyclerViewPadding();
    }

    /** After a tab page is hidden it starts again without selection and search. */
    protected void resetState() {
        // Ends the selection first, then any search, so the page starts over in its plain state.
        exitEditMode();
        if (isSearching()) {
            searchView.cancelSearch();
        }
    }

    // ---------------------------------------------------------------- bottom bar

    /** Hook: adds the bottom bar's actions (addItemView, setMoreActionList). */
    protected void initBottomView() {
    }

    /** Hook: fills bottomLayout with custom bottom content. */
    protected void setupSendBar() {
    }

    /** The actions apply to the selection, so they are enabled only while something is selected. */
    protected void updateBottomView() {
        if (bottomView != null && adapter != null) {
            // E.g. a normal list disables the bar with 0 selected and enables it with 1; a pick
            // list keeps it enabled throughout.
            bottomView.setEnabled(isPickMode() || !adapter.isSelectionEmpty());
        }
    }

    private void applyBottomViewVisibility() {
        if (bottomView == null) {
            return;
        }
        // Shown only when the page has a bar and allows selection; an edit-mode list shows it only
        // while editing, other lists always.
        boolean visible = hasBottomView() && supportsMultiSelect() && (!isEditEnabled() || isEditing());
        bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the whole bottom area (action bar and custom content). */
    protected void setBottomViewVisible(boolean visible) {
        // This toggles the whole container, while refreshState's applyBottomViewVisibility toggles
        // only bottomView.
        bottomContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateRecyclerViewPadding();
    }

    public View getActionView() {
        return bottomView;
    }

    /** The selection is about to be deleted; the actions stay off until the list is refreshed. */
    protected void onDeleteStarted() {
        // Stays disabled until updateBottomView runs again, e.g. from onListShown through
        // onItemsDeleted.
        bottomView.setEnabled(false);
    }

    /** Items were deleted: footer, empty view and bars follow; safe from any thread. */
    protected void onItemsDeleted() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The check covers work posted before destruction; the adapter's current data is
                // shown again without a reload.
                if (adapter != null && !destroyed) {
                    onListShown(false);
                }
            }
        });
    }

    /** A share of the selection finished: the selection ends. */
    protected void onShareFinished() {
        exitEditMode();
    }

    /** A rename or delete finished: the progress dialog closes and the list is loaded again. */
    protected void onFileOperationFinished() {
        hideProgressDialog();
        requestRefresh();
    }

    private void dispatchAction(int action) {
        switch (action) {
            case ACTION_SEND:
                // Send and share run only when allowed; a blocked tap does nothing and shows no
                // hint.
                if (isSendAllowed()) {
                    onMultiSend();
                }
                break;
            case ACTION_QR_SHARE:
                onMultiQrShare();
                break;
            case ACTION_BLUETOOTH_SEND:
                onMultiBluetoothSend();
                break;
            case ACTION_SHARE:
                if (isShareable()) {
                    onMultiShare();
                }
                break;
            case ACTION_ZIP:
                onMultiZip();
                break;
            case ACTION_COPY:
                onMultiCopy();
                break;
            case ACTION_DELETE:
            // Both delete codes go to the same hook.
            case ACTION_DELETE_RECORD:
                onMultiDelete();
                break;
            case ACTION_SELECT_IMAGE:
                onSelectImageClick();
                break;
            case ACTION_TAKE_PHOTO:
                onTakePhotoClick();
                break;
            case ACTION_SELECT_CAPTURE_RECORD:
                onSelectCaptureRecordClick();
                break;
            case ACTION_CONFIRM:
                onConfirmClick();
                break;
            case ACTION_GENERATE_GIF:
                onMultiGenerateGif();
                break;
            // Any code without a case is ignored.
            default:
                break;
        }
    }

    /** Hook: sends the selected items. */
    protected void onMultiSend() {
    }

    /** Hook: shares the selected items by QR code. */
    protected void onMultiQrShare() {
    }

    /** Hook: sends the selected items over Bluetooth. */
    protected void onMultiBluetoothSend() {
    }

    /** Hook: shares the selected items with other apps. */
    protected void onMultiShare() {
    }

    /** Hook: deletes the selected items, usually after asking. */
    protected void onMultiDelete() {
    }

    /** Hook: compresses the selected items. */
    protected void onMultiZip() {
    }

    /** Hook: copies the selected items. */
    protected void onMultiCopy() {
    }

    /** Hook: makes a GIF of the selected images. */
    protected void onMultiGenerateGif() {
    }

    /** Hook: picks images to add. */
    protected void onSelectImageClick() {
    }

    /** Hook: takes a photo to add. */
    protected void onTakePhotoClick() {
    }

    /** Hook: picks captured images to add. */
    protected void onSelectCaptureRecordClick() {
    }

    /** Hook: confirms the selection. */
    protected void onConfirmClick() {
    }

    // ---------------------------------------------------------------- row menu

    /** Hook: menu keys for the item ("send", "qr_share", "blue_tooth_send", "share", "delete", ...). */
    protected ArrayList<String> getMenuItems(T item) {
        // An empty list means no menu, since showMenu returns when no item is left to show.
        return new ArrayList<>();
    }

    /** Opens the menu of the row at position (data position, without headers). */
    protected void showMenu(int position) {
        // Needs menus enabled, an adapter, an attached context and an item at the position.
        if (!isMenuEnabled() || adapter == null || getContext() == null) {
            return;
        }
        final T item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        ArrayList<String> keys = getMenuItems(item);
        // A null list from an override means no menu, like an empty one.
        if (keys == null) {
            return;
        }
        final ArrayList<String> shownKeys = new ArrayList<>();
        ArrayList<PopupItem> popupItems = new ArrayList<>();
        for (String key : keys) {
            // Keys whose action is blocked are dropped: send without isSendAllowed(), share
            // without isShareable(), detail for grouped items. E.g. keys send, share, delete on a
            // list that disallows sharing show send and delete.
            if (("send".equals(key) && !isSendAllowed()) || ("share".equals(key) && !isShareable())
                    || ("detail".equals(key) && isGroupedItem())) {
                continue;
            }
            int[] res = getMenuRes(key);
            // Unknown keys have no icon or label and are skipped; shownKeys stays in step with
            // popupItems, so a chosen index maps back to its key.
            if (res != null) {
                shownKeys.add(key);
                // res[0] is the icon and res[1] the label; every entry uses the same menu icon
                // colour resource.
                popupItems.add(new PopupItem(res[0], R.color.menurecycler_menu_icon, res[1]));
            }
        }
        if (popupItems.isEmpty()) {
            return;
        }
        // Single-file rows are titled with the file's name, all other rows with the generic menu
        // title.
        String title = isSingleFileItem() && item instanceof File
                ? ((File) item).getName() : ResourcesUtil.getString(R.string.menurecycler_menu_title);
        final DmListPopupWindow popup = new DmListPopupWindow(getContext());
        popup.setContent(title, popupItems, -1, new OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                // item was captured when the menu opened, so the choice acts on that item even if
                // the list changed meanwhile.
                dispatchMenu(shownKeys.get(index), item);
            }
        });
        // findViewByPosition takes a RecyclerView position, so the headers are added; a row
        // scrolled off screen gives null and the list becomes the anchor.
        View anchor = getLinearLayoutManager().findViewByPosition(position + getHeaderCount());
        popup.showAsDropDown(anchor != null ? anchor : recyclerView);
    }

    private static int[] getMenuRes(String key) {
        switch (key) {
            case "send":
                return new int[]{R.drawable.vc_menurecycler_send, R.string.menurecycler_menu_send};
            case "qr_share":
                return new int[]{R.drawable.vc_menurecycler_qr_share, R.string.menurecycler_menu_qr_share};
            case "blue_tooth_send":
                return new int[]{R.drawable.vc_menurecycler_bluetooth, R.string.menurecycler_menu_bluetooth};
            case "share":
                return new int[]{R.drawable.vc_menurecycler_share, R.string.menurecycler_menu_share};
            case "delete":
            case "delete_record":
                // delete and delete_record share icon and label; uninstall below reuses the delete
                // icon with its own label.
                return new int[]{R.drawable.vc_menurecycler_delete, R.string.menurecycler_menu_delete};
            case "detail":
                return new int[]{R.drawable.vc_menurecycler_detail, R.string.menurecycler_menu_detail};
            case "rename":
                return new int[]{R.drawable.vc_menurecycler_rename, R.string.menurecycler_menu_rename};
            case "open":
                return new int[]{R.drawable.vc_menurecycler_open, R.string.menurecycler_menu_open};
            case "install":
                return new int[]{R.drawable.vc_menurecycler_install, R.string.menurecycler_menu_install};
            case "unzip":
                return new int[]{R.drawable.vc_menurecycler_unzip, R.string.menurecycler_menu_unzip};
            case "zip":
                return new int[]{R.drawable.vc_menurecycler_zip, R.string.menurecycler_menu_zip};
            case "uninstall":
                return new int[]{R.drawable.vc_menurecycler_delete, R.string.menurecycler_menu_uninstall};
            case "copy":
                return new int[]{R.drawable.vc_menurecycler_copy, R.string.menurecycler_menu_copy};
            case "search":
                return new int[]{R.drawable.vc_menurecycler_search, R.string.menurecycler_menu_search};
            default:
                return null;
        }
    }

    private void dispatchMenu(String key, T item) {
        switch (key) {
            case "send":
                onMenuSend(item);
                break;
            case "qr_share":
                onMenuQrShare(item);
                break;
            case "blue_tooth_send":
                onMenuBluetoothSend(item);
                break;
            case "share":
                onMenuShare(item);
                break;
            case "delete":
            case "delete_record":
                onMenuDelete(item);
                break;
            case "detail":
                onMenuDetail(item);
                break;
            case "rename":
                onMenuRename(item);
                break;
            case "open":
                onMenuOpen(item);
                break;
            case "install":
                onMenuInstall(item);
                break;
            case "unzip":
                onMenuUnzip(item);
                break;
            case "zip":
                onMenuZip(item);
                break;
            case "uninstall":
                onMenuUninstall(item);
                break;
            case "copy":
                onMenuCopy(item);
                break;
            case "search":
                onMenuSearch(item);
                break;
            default:
                break;
        }
    }

    /** Hook: menu "send". */
    protected void onMenuSend(T item) {
    }

    /** Hook: menu "qr_share". */
    protected void onMenuQrShare(T item) {
    }

    /** Hook: menu "blue_tooth_send". */
    protected void onMenuBluetoothSend(T item) {
    }

    /** Hook: menu "share". */
    protected void onMenuShare(T item) {
    }

    /** Hook: menu "delete" (and "delete_record"). */
    protected void onMenuDelete(T item) {
    }

    /** Hook: menu "detail". */
    protected void onMenuDetail(T item) {
    }

    /** Hook: menu "rename". */
    protected void onMenuRename(T item) {
    }

    /** Hook: menu "open". */
    protected void onMenuOpen(T item) {
    }

    /** Hook: menu "install". */
    protected void onMenuInstall(T item) {
    }

    /** Hook: menu "unzip". */
    protected void onMenuUnzip(T item) {
    }

    /** Hook: menu "zip". */
    protected void onMenuZip(T item) {
    }

    /** Hook: menu "uninstall". */
    protected void onMenuUninstall(T item) {
    }

    /** Hook: menu "copy". */
    protected void onMenuCopy(T item) {
    }

    /** Hook: menu "search". */
    protected void onMenuSearch(T item) {
    }

    // ---------------------------------------------------------------- floating button

    /** Hook: sets up floatingButton (icon, background). */
    protected void initFloatingButton() {
    }

    /** Hook: floatingButton was tapped. */
    protected void onFloatingButtonClick() {
    }

    protected void showFloatingButton() {
        // Animates only on a change of state, so repeated calls do not restart the animation.
        if (floatingButton.getVisibility() != View.VISIBLE) {
            AnimationUtils.show(floatingButton);
        }
    }

    protected void hideFloatingButton() {
        if (floatingButton.getVisibility() == View.VISIBLE) {
            AnimationUtils.hide(floatingButton);
        }
    }

    /** Places floatingButton dp above the bottom edge. */
    protected void setFabHorizontalBottom(int dp) {
        // The cast requires the button to sit in a FrameLayout; the margin is given in dp and set
        // in px.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floatingButton.getLayoutParams();
        lp.bottomMargin = DimensionUtil.dpToPx(dp);
        floatingButton.setLayoutParams(lp);
    }

    // ---------------------------------------------------------------- visibility, back, preview

    private void dispatchVisibility(boolean visible) {
        // Drops repeats: e.g. onPause followed by onHiddenChanged(true) reports hidden only once.
        if (visibleState != null && visibleState == visible) {
            return;
        }
        visibleState = visible;
        // onVisibilityChanged runs before the specific shown or hidden hook.
        onVisibilityChanged(visible);
        if (visible) {
            onFragmentShown();
        } else {
            onFragmentHidden();
        }
    }

    /** Hook: the page became visible or invisible (resume/pause, show/hide). */
    protected void onVisibilityChanged(boolean visible) {
    }

    /** Hook: the page became visible. */
    public void onFragmentShown() {
    }

    /** Hook: the page became invisible. */
    public void onFragmentHidden() {
    }

    @Override
    public boolean handleBackPressed() {
        return onBackKeyPressed();
    }

    /** Back first ends the edit mode, then the search; true when it was consumed. */
    protected boolean onBackKeyPressed() {
        // Pick lists never leave check mode on Back; for them Back goes straight to the search
        // check.
        if (isEditEnabled() && !isPickMode() && isEditing()) {
            setEditMode(false, true);
            return true;
        }
        if (isSearching()) {
            // Ends the search, and true tells the caller that Back was used up here.
            searchView.cancelSearch();
            return true;
        }
        return false;
    }

    /** After a preview closes, the list shows the item it ended on. */
    protected void onPreviewHidden() {
        if (recyclerView != null && selectedPosition >= 0) {
            // selectedPosition is a data position; the headers are added for the RecyclerView.
            recyclerView.scrollToPosition(selectedPosition + getHeaderCount());
        }
    }

    /** Hook: the marked file path changed; keeps it in tagPath. */
    protected void onTagPathChanged(String tagPath) {
        this.tagPath = tagPath;
    }

    private void runOnMain(Runnable runnable) {
        // Inline on the main thread, so callers there see the effect at once; from any other
        // thread it is queued on handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    // ---------------------------------------------------------------- flags

    /** Whether items can be selected (bottom bar, select-all). */
    protected boolean supportsMultiSelect() {
        return true;
    }

    protected boolean isSelectAllEnabled() {
        return true;
    }

    /** Whether the selection is an edit mode that starts with the first pick and can be left. */
    protected boolean isEditEnabled() {
        return false;
    }

    /** A pick list: its selection is the result, so the confirm action works with none selected. */
    public boolean isPickMode() {
        return false;
    }

    /** Lists show the search field by default, grids do not. */
    protected boolean isSearchEnabled() {
        return isLinearLayout();
    }

    /** Whether the list itself narrows to items whose name holds the query. */
    protected boolean isFilterEnabled() {
        return false;
    }

    protected boolean isSortEnabled() {
        return false;
    }

    protected boolean isEmptyViewEnabled() {
        return true;
    }

    protected boolean isHeaderEnabled() {
        return true;
    }

    /** Whether the line with getFooterText() follows the last item. */
    protected boolean isFooterEnabled() {
        return true;
    }

    /** Whether refresh requests (e.g. on resume) load the list again. */
    protected boolean isRefreshEnabled() {
        return true;
    }

    /** Whether pulling the list down loads it again. */
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    /** Whether reaching the end of the list loads it again. */
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    protected boolean isItemDecorationEnabled() {
        return false;
    }

    public boolean isPreviewEnabled() {
        return true;
    }

    protected boolean isMenuEnabled() {
        return true;
    }

    protected boolean hasBottomView() {
        return true;
    }

    protected boolean hasFloatingButton() {
        return false;
    }

    /** False below the top folder; the title's back then goes up one level. */
    protected boolean isAtRoot() {
        return true;
    }

    /** Whether items may be shared with other apps. */
    protected boolean isShareable() {
        return true;
    }

    /** Whether items may be sent. */
    protected boolean isSendAllowed() {
        return true;
    }

    /** An item stands for several files (album, artist), so it has no single detail. */
    protected boolean isGroupedItem() {
        return false;
    }

    /** An item is one file; its menu is titled with the file name. */
    protected boolean isSingleFileItem() {
        return true;
    }

    /** Ends the selection of the page; the edit bar's cancel. */
    public class EditController {
        public void doCancelEdit() {
            // Same path as the other ways of ending the selection: edit mode is left, or the
            // selection is cleared.
            exitEditMode();
        }
    }

    /**
     * Static, so it keeps no implicit reference to the page and reaches it only through
     * getOwner().
     */
    private static class ListRefreshTask extends WeakOwnerTask<MenuRecyclerFragment<?>> {

        ListRefreshTask(MenuRecyclerFragment<?> owner, int delayMillis) {
            super(owner, delayMillis);
        }

        @Override
        protected void onRefresh() {
            MenuRecyclerFragment<?> fragment = getOwner();
            // A request for a page that is gone (null owner or destroyed) or has refresh turned
            // off is ignored.
            if (fragment != null && !fragment.destroyed && fragment.isRefreshEnabled()) {
                fragment.loadData();
            }
        }
    }
}
