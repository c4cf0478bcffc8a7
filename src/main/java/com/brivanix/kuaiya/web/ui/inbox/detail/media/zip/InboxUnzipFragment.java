/*
 * Shows the "unzipped" tab of the archive screen: a folder browser over extracted files that can
 * extract archives in place and zip files or folders again. Listing, folder navigation, search,
 * sorting and refresh all go through an activity-scoped InboxUnzipViewModel, whose LiveData feeds
 * updateList; path depth and current path are read back from it and not kept here. Before each
 * move into a folder the scroll state for the current depth is saved, so onDataLoaded can restore
 * it when that depth is listed again. After a successful zip or unzip, tagPath is set to the
 * result and given to the adapter before the list is refreshed.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.media.zip;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.inbox.detail.media.MediaAdapter;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.text.EllipsizeUtils;
import com.brivanix.kuaiya.ws.component.archive.ArchiveRequest;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel;

import java.io.File;
import java.util.ArrayList;

public class InboxUnzipFragment extends InboxZipBaseFragment {

    /**
     * Header label showing the current folder relative to basePath, or "/" at the root.
     */
    private TextView pathText;
    /**
     * Absolute path of the parent of the first folder entered from the root; null at the root. It
     * must be set whenever the depth is above 0, because the header text is
     * getPath().substring(basePath.length()): entering /a/out/docs from the root sets basePath to
     * /a/out and the header to /docs.
     */
    private String basePath = null;
    /**
     * Created in initViewModel; most methods use it without a null check, so initViewModel must
     * run before them.
     */
    private InboxUnzipViewModel viewModel2;

    /**
     * Keyed by path depth: first visible adapter position and pixel top of the first child,
     * written when leaving a level and consumed once by onDataLoaded.
     */
    private SparseIntArray scrollPositions = new SparseIntArray();
    private SparseIntArray scrollOffsets = new SparseIntArray();

    /**
     * For folders the option list gets an extra "zip" entry from buildMenuItems(File).
     */
    @Override
    protected ArrayList getMenuItems(Object item) {
        return buildMenuItems((File) item);
    }

    /**
     * Extracts the archive through unzipFile(File).
     */
    @Override
    protected void onMenuUnzip(Object item) {
        unzipFile((File) item);
    }

    /**
     * Zips the one chosen file or folder; startPreviewIndexTask passes clearEdit true, so edit
     * mode is not cancelled afterwards.
     */
    @Override
    protected void onMenuZip(Object item) {
        startPreviewIndexTask((File) item);
    }

    /**
     * Called by the tab host after an extraction on the archive tab: drops back to root display,
     * marks the result in the adapter and resets the view model, which may not exist yet if this
     * tab was never created.
     */
    public void setUnzipSuccess(String tag) {
        basePath = null;
        tagPath = tag;
        setAdapterTagPath(tagPath);

        if (viewModel2 != null) {
            viewModel2.reset();
        }
    }

    /**
     * The launching intent can preset the path to highlight; without the extra, the value set by
     * super is kept.
     */
    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        Activity activity = getActivity();
        if (activity != null) {
            Intent it = activity.getIntent();
            if (it != null) {
                if (it.hasExtra("intent_data_unziped_path")) {
                    tagPath = it.getStringExtra("intent_data_unziped_path");
                }
            }
        }
    }

    @Override
    public void enableRecursive() {
        recursive = true;
        super.enableRecursive();
    }

    /**
     * Set after super.initData, so any value the base assigns there is replaced.
     */
    @Override
    public void initData() {
        super.initData();
        recursive = true;
    }

    /**
     * This fragment is the right tab, so its button is reselected whenever visibility changes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (titleTabView != null) {
            titleTabView.selectRightButton();
        }
    }

    @Override
    public int getTitleLeftId() {
        return R.string.comm_unzipped;
    }

    @Override
    protected int getUpdateThrottle() {
        return 200;
    }

    @Override
    protected void initTitleTab() {
        super.initTitleTab();
        titleTabView.selectRightButton();
    }

    /**
     * Tapping the path header goes up one folder.
     */
    @Override
    protected void initPathHeader() {
        super.initPathHeader();
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_path, pathHeader, false);
        pathText = (TextView) frameLayout.findViewById(R.id.textview_path);
        pathHeader.addView(frameLayout);
        pathHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateUp();
            }
        });
    }

    private void ellipsizePath() {
        EllipsizeUtils.ellipsize(pathText, 3, TextUtils.TruncateAt.END);
    }

    /**
     * Any search is cancelled first. The depth is read after goBack: at depth 0 basePath is
     * cleared and "/" shown, otherwise the new path is shown relative to basePath.
     */
    private void navigateUp() {
        if (isSearching()) {
            searchView.cancelSearch();
        }
        viewModel2.goBack();
        if (getPathDeep() == 0) {
            basePath = null;
            pathText.setText("/");
        } else {
            pathText.setText(getPath().substring(basePath.length()));
            ellipsizePath();
        }
    }

    /**
     * Disabled during edit mode, so the folder cannot change while items are selected.
     */
    private void setPathHeaderEnabled(boolean enabled) {
        pathHeader.setClickable(enabled);
        if (enabled) {
            pathHeader.setBackgroundResource(R.drawable.comm_bg__black100_black300);
        } else {
            pathHeader.setBackgroundColor(ResourcesUtil.getColor(R.color.black_200));
        }
    }

    @Override
    public void onEnterEditMode() {
        super.onEnterEditMode();
        setPathHeaderEnabled(false);
    }

    @Override
    public void onExitEditMode() {
        super.onExitEditMode();
        setPathHeaderEnabled(true);
    }

    @Override
    protected boolean isWebShareEnabled() {
        return false;
    }

    @Override
    public void onSearchTextChanged(String keyword) {
        super.onSearchTextChanged(keyword);
        viewModel2.search(keyword);
    }

    /**
     * typeForIndex maps index 0 to sort type 0 and every other index to 1.
     */
    @Override
    protected void sortFiles(int index) {
        super.sortFiles(index);
        viewModel2.setSortMode(typeForIndex(index));
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    /**
     * Acts only on folders with at least one entry: File.list() gives null for a plain file or on
     * an I/O error and an empty array for an empty folder, so these taps do nothing here. The
     * scroll state is saved at the old depth before entering. basePath is taken only when entering
     * from the root, so deeper levels stay relative to the same base.
     */
    @Override
    protected void onItemFileChanged(int position, File item) {
        String path = item.getAbsolutePath();
        String[] files =  item.list();
        if (files != null && files.length > 0) {
            saveScrollState();
            if (getPathDeep() == 0) {
                File file = item.getParentFile();
                basePath = file.getAbsolutePath();
            }
            viewModel2.enterFolder(path);
            pathText.setText(getPath().substring(basePath.length()));
            ellipsizePath();
            if (isSearching()) {
                searchView.cancelSearch();
            }
        }
    }

    /**
     * On an empty list getChildAt(0) is null and only the position is saved; the restore then
     * skips that depth because no offset was saved. Errors are printed and dropped, so a failed
     * save never blocks navigation.
     */
    private void saveScrollState() {
        try {
            scrollPositions.put(getPathDeep(), getLinearLayoutManager().findFirstVisibleItemPosition());
            View view = recyclerView.getChildAt(0);
            if (view != null) {
                scrollOffsets.put(getPathDeep(), view.getTop());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean supportsMultiSelect() {
        return false;
    }

    @Override
    protected int getShareFileType() {
        return 0;
    }

    @Override
    protected boolean shouldScanMedia() {
        return false;
    }

    @Override
    protected int getListFooterType() {
        return 1;
    }

    /**
     * At the root the base class picks the destination; inside a folder, archives are extracted
     * into the folder being viewed.
     */
    @Override
    protected String getUnzipDestFolderPath() {
        if (getPathDeep() == 0) {
            return super.getUnzipDestFolderPath();
        } else {
            return getPath();
        }
    }

    /**
     * Stays on this tab: the destination is highlighted and the list reloaded.
     */
    @Override
    protected void gotoUnzipDetail(String destFolder) {
        tagPath = destFolder;
        setAdapterTagPath(tagPath);
        viewModel2.requestRefresh();
    }

    @Override
    protected void onItemsDeleted() {
        // Saved first so the reload returns to the same place.
        saveScrollState();
        viewModel2.requestRefresh();
    }

    /**
     * Inserts "zip" just after "share": [open, share, delete] becomes [open, share, zip, delete].
     * If "share" is absent, indexOf gives -1 and "zip" goes to index 0.
     */
    @Override
    protected ArrayList<String> buildMenuItems(File file) {
        ArrayList<String> files = super.buildMenuItems(file);
        if (file != null && file.isDirectory()) {
            files.add(files.indexOf("share")+1, "zip");
        }
        return files;
    }

    protected void startPreviewIndexTask(File f) {
        ArrayList<File> files = new ArrayList<>(1);
        files.add(f);
        zipFiles(files, true);
        EventLogger.logEvent("inboxdetail_unzip_singlezip");
    }

    /**
     * Only result 0 counts as success; other results leave the screen unchanged.
     */
    @Override
    protected void unzipFile(File file) {
        viewModel2.unzip(getActivity(), file, getUnzipDestFolderPath(), new ResultCallback() {
            @Override
            public void onResult(int result, String destFolder) {
                if (result == 0) {
                    gotoUnzipDetail(destFolder);
                }
            }
        });
    }

    @Override
    protected boolean isAtRoot() {
        return getPathDeep() == 0;
    }

    @Override
    protected void initEmptyView() {
        showEmptyView(R.drawable.vc_file_folder, String.format(ResourcesUtil.getString(R.string.comm_no_item), getString(R.string.comm_file)), getString(R.string.comm_unzip_empty_desc));
    }

    @Override
    protected void initBottomView() {
        super.initBottomView();
        ArrayList<Integer> actions = new ArrayList<>();
        actions.add(2);
        actions.add(5);
        actions.add(3);
        bottomView.setMoreActionList(actions);
    }

    @Override
    protected void onShared(String shareKey) {
        tagPath = shareKey;
        setAdapterTagPath(tagPath);
    }

    /**
     * Zips a copy of the current selection; clearEdit false makes a successful run leave edit
     * mode.
     */
    @Override
    protected void onMultiZip() {
        zipFiles(new ArrayList<File>(adapter.getSelectedItems()), false);
        EventLogger.logEvent("inboxdetail_unzip_multizip");
    }

    /**
     * Naming: one file gives its display name; several give the current folder's name, or at the
     * root (path null) the first file's display name. The archive goes into the current folder, or
     * at the root into the first file's parent. An empty list makes files.get(0) throw, which the
     * catch below prints, so nothing is sent.
     */
    private void zipFiles(ArrayList<File> files, final boolean clearEdit) {
        if (files == null) {
            return;
        }
        String path = getPath();
        try {
            String zipName;
            if (files.size() == 1) {
                zipName = FileUtils.getDisplayName(files.get(0));
            } else {
                if (path != null) {
                    File file = new File(path);
                    zipName = file.getName();
                } else {
                    zipName = FileUtils.getDisplayName(files.get(0));
                }
            }
            String targetDir = path;
            if (targetDir == null) {
                // 根目录位置
                targetDir = files.get(0).getParent();
            }
            ArchiveRequest request = new ArchiveRequest();
            request.files = files;
            request.targetDir = targetDir;
            request.fileName = zipName;
            // On result 0 the new archive is highlighted and the list reloaded; edit mode is
            // cancelled only when clearEdit is false.
            viewModel2.sendShareInfo(getActivity(), request, new ResultCallback() {
                @Override
                public void onResult(int result, String destFile) {
                    if (result == 0) {
                        if (!clearEdit) {
                            editController.doCancelEdit();
                        }
                        tagPath = destFile;
                        setAdapterTagPath(tagPath);
                        viewModel2.requestRefresh();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Assumes super returns a MediaAdapter; passing tagPath here highlights the entry from the
     * first render.
     */
    @Override
    protected com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter<File> createAdapter() {
        MediaAdapter adapter = (MediaAdapter) super.createAdapter();
        adapter.setTagFile(tagPath);
        return adapter;
    }

    @Override
    protected BaseViewModel<?, ArrayList<File>> getShareViewModel() {
        // This tab lists through viewModel2; the base viewModel is not created here.
        return viewModel2;
    }

    private int getPathDeep() {
        return viewModel2.getPathDepth();
    }

    private String getPath() {
        // can be null
        return viewModel2.getCurrentPath();
    }

    /**
     * The factory and vmInfo are used only when the activity has no InboxUnzipViewModel yet;
     * otherwise the existing one is returned with its own path and sort state. Listing starts at
     * rootPath, and lists are delivered while this fragment's lifecycle is active.
     */
    @Override
    protected void initViewModel() {
        final InboxUnzipVmInfo vmInfo = new InboxUnzipVmInfo();
        vmInfo.limit = 200;
        vmInfo.currentPath = vmInfo.rootPath;
        vmInfo.sortType = sortType;
        ViewModelProvider provider = ViewModelProviders.of(
                getActivity(),
                new ViewModelProvider.Factory() {
                    @Override
                    public <T extends ViewModel> T create(Class<T> modelClass) {
                        return (T) new InboxUnzipViewModel(vmInfo);
                    }
                });
        viewModel2 = provider.get(InboxUnzipViewModel.class);
        viewModel2.getLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(ArrayList<File> list) {
                handleList(list);
            }

            public void handleList(ArrayList<File> files) {
               updateList(files);
            }
        });
    }

    @Override
    protected void onDataLoaded(boolean refresh, boolean hasData) {
        super.onDataLoaded(refresh, hasData);
        // Posted so the restore runs after the RecyclerView has the new items. The position must be
        // non-negative, since -1 marks a missing entry, and an offset (which may be negative) must be
        // stored; the entries are deleted so each is applied once.
        if (!pendingHandled) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The depth is read when the posted task runs, not when it was posted.
                        int pathDeep = getPathDeep();
                        int p = scrollPositions.get(pathDeep, -1);
                        int o = scrollOffsets.get(pathDeep, -1);
                        if (p >= 0 && scrollOffsets.indexOfKey(pathDeep) >= 0) {
                            getLinearLayoutManager().scrollToPositionWithOffset(p, o);
                        }
                        scrollPositions.delete(pathDeep);
                        scrollOffsets.delete(pathDeep);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Inside a folder, search and header are always shown. At the root with items, both are
        // hidden unless a search is active; at the root with no items, the header stays visible.
        if (getPathDeep() != 0) {
            searchView.setVisibility(View.VISIBLE);
            pathHeader.setVisibility(View.VISIBLE);
        } else {
            if (hasData) {
                if (!isSearching()) {
                    searchView.setVisibility(View.GONE);
                    pathHeader.setVisibility(View.GONE);
                } else {
                    searchView.setVisibility(View.VISIBLE);
                    pathHeader.setVisibility(View.VISIBLE);
                }
            } else {
                pathHeader.setVisibility(View.VISIBLE);
            }
            pathText.setText("/");
        }
    }

    /**
     * Back goes up one folder until the root, then falls through to the base handling.
     */
    @Override
    protected boolean onBackKeyPressed() {
        if (getPathDeep() > 0) {
            navigateUp();
            return true;
        }
        return super.onBackKeyPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollPositions != null) {
            scrollPositions.clear();
            scrollPositions = null;
        }
        if (scrollOffsets != null) {
            scrollOffsets.clear();
            scrollOffsets = null;
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Runs after super.loadData, so this tab's own list is requested too.
        viewModel2.requestRefresh();
    }

    private int typeForIndex(int index) {
        return index == 0 ? 0 : 1;
    }
}
