/*
 * Browses the folders of unzipped files on the right tab, with a path header showing the location
 * relative to the folder holding the first folder entered. Depth and current path live in
 * SendUnzipViewModel; enterFolder and goToParentFolder change them and update the header, while
 * scroll position and offset are saved per depth and restored on the next load at that depth.
 * Unzipping one item or the selection builds an ArchiveRequest for the view model, and a returned
 * path becomes the adapter's tagged file before the list refreshes. setUnzipSuccess applies the
 * same tagging for unzips done on the left tab.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.zip.unzip;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.media.file.FileListAdapter;
import com.brivanix.kuaiya.web.ui.send.media.file.zip.base.SendZipBaseFragment;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.text.EllipsizeUtils;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.archive.ArchiveRequest;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.popupwindow.PopupItem;

import java.io.File;
import java.util.ArrayList;

public class SendUnZipFragment extends SendZipBaseFragment {

    /**
     * 是否刚解压完
     */
    private boolean unzipJustFinished;

    /**
     * Absolute path of the parent of the first folder entered from depth 0; the header shows the
     * current path with this prefix removed. Cleared on returning to depth 0 and after a new unzip
     * from the left tab.
     */
    private String rootPath = null;

    private TextView pathTextView;

    /**
     * 用于保存路径深度和该目录下返回时滚动条位置
     */
    private final SparseIntArray scrollPositions = new SparseIntArray();

    /**
     * Top pixel offset of the first visible row, keyed by depth like scrollPositions, so a restore
     * lands on the same partial scroll.
     */
    private final SparseIntArray scrollOffsets = new SparseIntArray();

    @Override
    protected boolean isAtRoot() {
        return getPathDeep() == 0;
    }

    @Override
    protected void initEmptyView() {
        showEmptyView(R.drawable.vc_file_folder,
                String.format(getString(R.string.comm_no_item), getString(R.string.comm_file)),
                getString(R.string.comm_unzip_empty_desc));
    }

    @Override
    protected boolean isShareable() {
        return false;
    }

    @Override
    protected int getSendPosForSend() {
        return 0;
    }


    @Override
    protected int getShareFileType() {
        return 0;
    }
    @Override
    protected void onMenuZip(Object fileItem) {
        // The menu's zip action on this tab runs unzipSingle on the chosen file.
        unzipSingle((File) fileItem);
    }

    public void setUnzipSuccess(String path) {
        // The flag makes the next data load reset the header to "/", and the output path becomes
        // the tagged file. The view model goes back to root only if it already exists; otherwise
        // createAdapter applies the tag later.
        unzipJustFinished = true;
        pendingFilePath = path;
        rootPath = null;
        setAdapterTagFile(pendingFilePath);
        if (viewModel != null) {
            getViewModel().resetToRoot();
        }
    }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            // A path passed in this extra becomes the tagged file once createAdapter runs.
            if (intent != null && intent.hasExtra("intent_data_unziped_path")) {
                pendingFilePath = intent.getStringExtra("intent_data_unziped_path");
            }
        }
    }

    @Override
    protected void onSharePathReady(String path) {
        pendingFilePath = path;
        setAdapterTagFile(path);
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected void initTitleTab() {
        super.initTitleTab();
        if (titleTabView != null) {
            titleTabView.selectRightButton();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (titleTabView != null) {
            titleTabView.selectRightButton();
        }

    }

    @Override
    protected ArrayList<PopupItem> getSortItemList() {
        ArrayList<PopupItem> list = super.getSortItemList();
        // Drops the third entry of the inherited sort options, so that list needs at least three
        // items.
        list.remove(2);
        return list;
    }

    @Override
    protected void initPathHeader() {
        super.initPathHeader();
        FrameLayout pathFrameLayout =
                (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_path, pathHeader, false);
        pathTextView = (TextView) pathFrameLayout.findViewById(R.id.textview_path);
        pathHeader.addView(pathFrameLayout);
        // Tapping the path header goes up one folder.
        pathHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToParentFolder();
            }
        });
    }

    /**
     * Shortens the header path text with an end ellipsis through EllipsizeUtils.
     */
    private void ellipsizePath() {
        //优化显示
        EllipsizeUtils.ellipsize(pathTextView, 3, TextUtils.TruncateAt.END);
    }

    private void goToParentFolder() {
        // Depth is read after goToParent, so it already belongs to the parent: at depth 0 the
        // header becomes "/" and rootPath is cleared, otherwise it shows the new path minus
        // rootPath.
        getViewModel().goToParent();
        if (isSearching()) {
            searchView.cancelSearch();
        }
        if (getPathDeep() == 0) {
            rootPath = null;
            pathTextView.setText("/");
        } else {
            pathTextView.setText(getCurrentFolderPath().substring(rootPath.length()));
            ellipsizePath();
        }
    }

    @Override
    protected void onItemClick(int position, Object entry) {
        try {
            // While any item is selected, clicks go to the base handler. Otherwise only a
            // directory with entries is entered; empty directories, directories whose list returns
            // null, and files also go to the base handler.
            if (adapter.getSelectedCount() > 0) {
                super.onItemClick(position, entry);
            } else {
                File file = (File) adapter.getItem(position);
                if (file.isDirectory()) {
                    String[] fileList = file.list();
                    if (fileList != null && fileList.length > 0) {
                        enterFolder(file);
                    } else {
                        super.onItemClick(position, entry);
                    }
                } else {
                    super.onItemClick(position, entry);
                }
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private void enterFolder(File file) {
        // Repeat taps are ignored while the entering flag is set.
        if (entering) {
            return;
        }
        entering = true;
        // rootPath is taken only when entering from depth 0, so deeper levels keep the same
        // prefix: entering /sdcard/out/a sets /sdcard/out and the header shows /a, then /a/b one
        // level down.
        if (getPathDeep() == 0) {
            rootPath = file.getParentFile().getAbsolutePath();
        }
        // Saved at the old depth before the view model moves, so returning to this level restores
        // the same spot.
        saveScrollState();
        getViewModel().enterFolder(file.getAbsolutePath());
        pathTextView.setText(getCurrentFolderPath().substring(rootPath.length()));
        ellipsizePath();
        if (isSearching()) {
            searchView.cancelSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollState();
    }

    private void saveScrollState() {
        try {
            int pathDeep = getPathDeep();
            // Entries are keyed by depth, so saving at one level leaves other levels untouched;
            // with no first child the old offset for that depth stays.
            scrollPositions.put(pathDeep, getLinearLayoutManager().findFirstVisibleItemPosition());
            View firstChild = recyclerView.getChildAt(0);
            if (firstChild != null) {
                scrollOffsets.put(pathDeep, firstChild.getTop());
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 根目录下使用默认解压路径，进入目录后，解压到所处文件夹下
     */
    @Override
    protected String getMenuUnzipDestPath() {
        if (getPathDeep() == 0) {
            return super.getMenuUnzipDestPath();
        } else {
            return getCurrentFolderPath();
        }
    }

    @Override
    protected void onUnzipFinished(boolean success, File file, String path) {
        // A result produced on this tab becomes the tagged file and the list reloads.
        pendingFilePath = path;
        setAdapterTagFile(path);
        viewModel.requestRefresh();
    }

    /**
     * 单个文件解压缩
     */
    protected void unzipSingle(File fileItem) {
        // One file is wrapped in a one-item list; passing true leaves the selection as it is on
        // success.
        ArrayList<File> files = new ArrayList<>(1);
        files.add(fileItem);
        confirmDelete(files, true);
        EventLogger.logEvent("upload_unzip_single_zip");
    }

    @Override
    protected ArrayList<Integer> getMoreActionList() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(2);
        list.add(5);
        list.add(3);
        return list;
    }

    @Override
    protected void onMultiZip() {
        // Copies the selection into a new list; passing false clears the selection on success.
        confirmDelete(new ArrayList<File>(adapter.getSelectedItems()), false);
        EventLogger.logEvent("upload_unzip_multi_zip");
    }

    private void confirmDelete(ArrayList<File> files, final boolean removeTagFile) {
        // Target is the current folder, or the first file's parent when that is null. The name is
        // one file's display name, else the current folder's name, else the first file's display
        // name. An empty list throws inside the try and is only printed.
        String targetPath = getCurrentFolderPath();
        try {
            String name = null;
            if (files != null && files.size() == 1) {
                name =
                        FileUtils.getDisplayName(files.get(0));
            } else if (targetPath != null) {
                name = new File(targetPath).getName();
            } else {
                name =
                        FileUtils.getDisplayName(files.get(0));
            }

            if (targetPath == null) {
                targetPath = files.get(0).getParent();
            }
            ArchiveRequest request = new ArchiveRequest();
            request.files = files;
            request.targetDir = targetPath;
            request.fileName = name;
            // Only errorCode 0 changes anything: the returned path becomes the tagged file and the
            // list refreshes; other codes leave the list and selection as they were.
            viewModel.sendShareInfo(getActivity(), request, new ResultCallback() {
                @Override
                public void onResult(int errorCode, String path) {
                    if (errorCode == 0) {
                        if (!removeTagFile) {
                            adapter.clearSelection();
                        }
                        pendingFilePath = path;
                        setAdapterTagFile(pendingFilePath);
                        viewModel.requestRefresh();
                    }

                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }


    @Override
    protected SelectableAdapter<File> createAdapter() {
        FileListAdapter fileListAdapter = (FileListAdapter) super.createAdapter();
        // Applies a path known before the adapter existed, from the intent extra or
        // setUnzipSuccess.
        fileListAdapter.setTagFile(pendingFilePath);
        return fileListAdapter;
    }

    @Override
    protected void onDataLoaded(boolean resetList, boolean totalReady) {
        super.onDataLoaded(resetList, totalReady);
        // When the inherited dataLoaded flag is false, the restore is posted so it runs after the
        // new items are laid out; a depth with nothing saved reads 0 for both, which is the top of
        // the list.
        if (!dataLoaded) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int position = getPathDeep();
                        getLinearLayoutManager().scrollToPositionWithOffset(scrollPositions.get(position),
                                scrollOffsets.get(position));
                        //一次性的读取
                        scrollPositions.delete(position);
                        scrollOffsets.delete(position);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Inside a folder the search box and path header always show. At root they are hidden only
        // once totalReady is true and no search is running; before that the header stays visible.
        if (getPathDeep() != 0) {
            searchView.setVisibility(View.VISIBLE);
            pathHeader.setVisibility(View.VISIBLE);
            ellipsizePath();
        } else {
            if (totalReady) {
                //如果搜索中，那么不隐藏
                if (!isSearching()) {
                    searchView.setVisibility(View.GONE);
                    pathHeader.setVisibility(View.GONE);
                }
            } else {
                pathHeader.setVisibility(View.VISIBLE);
            }

        }
        // setUnzipSuccess reset the view model to root, so the header is set back to "/" on the
        // first load after it.
        if (unzipJustFinished) {
            unzipJustFinished = false;
            pathTextView.setText("/");
        }
    }

    @Override
    protected boolean onBackKeyPressed() {
        // Inside a folder, back goes up one level and is consumed; only at root does the base
        // handling run.
        if (getPathDeep() > 0) {
            goToParentFolder();
            return true;
        }
        return super.onBackKeyPressed();
    }

    //unzip具体的viewModel
    private SendUnzipViewModel getViewModel() {
        return (SendUnzipViewModel) viewModel;
    }

    private int getPathDeep() {
        try {
            // Any failure reading the depth, such as a null view model, counts as root (0).
            return getViewModel().getDepth();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String getCurrentFolderPath() {
        return getViewModel().getCurrentPath();
    }

    @Override
    protected void initViewModel() {
        // A new view model starts at depth 0 with currentPath copied from info.rootPath, a
        // 300-item limit and the current sort type; the factory runs only when none exists yet for
        // this fragment.
        final SendUnzipVMInfo info = new SendUnzipVMInfo();
        info.limit = 300;
        info.sortType = sortType;
        info.depth = 0;
        info.currentPath = info.rootPath;
        viewModel = ViewModelProviders.of(SendUnZipFragment.this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                //noinspection unchecked
                return (T) new SendUnzipViewModel(info);
            }
        }).get(SendUnzipViewModel.class);
        ((SendUnzipViewModel) viewModel).getLiveData().observe(this, new Observer<ArrayList<File>>() {
            @Override
            public void onChanged(@Nullable ArrayList<File> files) {
                onFilesLoaded(files);
            }

            public void onFilesLoaded(ArrayList<File> files) {
                updateList(files);
            }
        });
    }

    @Override
    public void onResume() {
        // Captures the scroll state before the base resume handling runs.
        saveScrollState(); //保存
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollPositions != null) {
            scrollPositions.clear();
        }
        if (scrollOffsets != null) {
            scrollOffsets.clear();
        }
    }

}
