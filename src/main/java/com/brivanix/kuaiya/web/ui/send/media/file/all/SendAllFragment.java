/*
 * Browses the device file tree folder by folder inside the send-file screen, with a path header,
 * zip and unzip actions, and a remembered scroll position for each folder depth. SendAllViewModel
 * is scoped to the activity and holds the current path and depth. enterDirectory, goBackToRoot and
 * the zip and unzip callbacks change that state or ask the view model to refresh, and its LiveData
 * feeds updateList. Before a folder change or refresh, saveScrollState stores the first visible
 * row and its offset under the current depth. onDataLoaded then restores and removes that entry,
 * and sets the header, SD card view and selectability from the depth and the record mode.
 */
package com.brivanix.kuaiya.web.ui.send.media.file.all;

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
import com.brivanix.kuaiya.web.ui.send.media.SendMediaActivity;
import com.brivanix.kuaiya.web.ui.send.media.file.SendFileFragment;
import com.brivanix.kuaiya.web.ui.send.media.file.FileListAdapter;
import com.brivanix.kuaiya.web.ui.setting.filemanage.FileManageSettingActivity;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.text.EllipsizeUtils;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.archive.ArchiveRequest;
import com.brivanix.kuaiya.ws.component.archive.ArchiveActionDialogs;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.file.util.SdCardAuth;
import com.brivanix.kuaiya.ws.component.popupwindow.PopupItem;

import java.io.File;
import java.util.ArrayList;

public class SendAllFragment extends SendFileFragment {

    /**
     * First visible adapter position for each folder depth. saveScrollState writes it, and
     * onDataLoaded reads and then deletes it; a depth with no entry reads as 0, which scrolls to
     * the top.
     */
    private final SparseIntArray scrollPositions = new SparseIntArray();
    /**
     * Pixel top of the first visible child for each depth, paired with scrollPositions. For
     * example, at depth 2 with row 14 starting 30 px above the list top, the arrays store 14 and
     * -30.
     */
    private final SparseIntArray scrollOffsets = new SparseIntArray();
    private TextView pathTextView;

    @Override
    protected boolean isLoadMoreEnabled() {
        // Load-more is on only when hasRecordSource returns true. showEmptyView uses the same
        // check, so when it is false an empty list shows no empty view.
        return hasRecordSource();
    }

    @Override
    protected void resetSortType() {
        super.resetSortType();
        // Sort type 0 is applied after the base reset and replaces whatever the base chose.
        this.sortType = 0;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.comm_all);
    }

    @Override
    public void showEmptyView() {
        if (isLoadMoreEnabled()) {
            showEmptyView(R.drawable.vc_file_folder,
                    String.format(getString(R.string.comm_no_item), getString(R.string.comm_file)),
                    "");
        }
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected ArrayList<PopupItem> getSortItemList() {
        ArrayList<PopupItem> items = super.getSortItemList();
        // Removes the third entry (index 2) of the base sort menu. The base list must have at
        // least three items, or remove throws IndexOutOfBoundsException.
        items.remove(2);
        return items;
    }

    @Override
    protected void initPathHeader() {
        super.initPathHeader();

        FrameLayout pathLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_path,
                pathHeader, false);
        pathTextView = (TextView) pathLayout.findViewById(R.id.textview_path);
        pathHeader.addView(pathLayout);
        // Tapping the header moves up one folder through goBackToRoot, the same step the back key
        // takes below depth 0.
        pathHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackToRoot();
            }
        });
    }

    private void ellipsizePath() {
        // Limits the path text to three lines and truncates at the end.
        EllipsizeUtils.ellipsize(pathTextView, 3, TextUtils.TruncateAt.END);
    }

    @Override
    protected ArrayList<String> getMenuItems(File file) {
        ArrayList<String> items = super.getMenuItems(file);
        // 在记录的文件列表中不显示zip选项
        if (hasRecordMediaList) {
            items.remove("zip");
        }
        return items;
    }

    @Override
    protected String getMenuUnzipDestPath() {
        // Record mode keeps the base destination; in folder browsing the archive is extracted into
        // the folder currently shown.
        if (hasRecordMediaList) {
            return super.getMenuUnzipDestPath();
        }
        return getSendAllViewModel().getCurrentPath();
    }

    @Override
    protected void onUnzipFinished(boolean isUnzipped, File file, String newSelectedFileRecordPath) {
        // In record mode the result goes to a new SendMediaActivity with send position 7, the
        // archive path as the only record entry, the unzip flag and the extracted path, and the
        // activity's result is awaited with request code 11.
        if (hasRecordMediaList) {
            Intent intent = new Intent(getActivity(), SendMediaActivity.class);
            intent.putExtra("intent_data_send_pos", 7);
            ArrayList<String> selectedFilesRecordPathList = new ArrayList<String>(1);
            selectedFilesRecordPathList.add(file.getAbsolutePath());
            intent.putStringArrayListExtra("intent_data_record_media_list", selectedFilesRecordPathList);
            intent.putExtra("intent_data_goto_unzip", true);
            intent.putExtra("intent_data_unziped_path", newSelectedFileRecordPath);

            launchActivityForResult(intent, 11);
        } else {
            // When isUnzipped is true, the current depth's scroll position is saved, the extracted
            // path is tagged as pending and the view model reloads. Otherwise openUnzippedDir
            // receives the path.
            if (isUnzipped) {
                saveScrollState();
                pendingFilePath = newSelectedFileRecordPath;
                setAdapterTagFile(newSelectedFileRecordPath);
                getSendAllViewModel().requestRefresh();
            } else {
                openUnzippedDir(newSelectedFileRecordPath);
            }
        }

    }

    @Override
    protected ArrayList getMenuItems(Object data) {
        return getMenuItems((File) data);
    }

    @Override
    protected void onMenuZip(Object data) {
        sendZipFile((File) data);
    }

    @Override
    protected void onSharePathReady(String path) {
        // Marks the shared path as pending and tags it in the adapter, the same two steps used
        // after zip and unzip finish.
        pendingFilePath = path;
        setAdapterTagFile(path);
    }

    protected void sendZipFile(File file) {
        // Zips a single file through confirmDelete with noNotify set to true, so the selection,
        // action bar and bottom view are left as they are.
        ArrayList<File> files = new ArrayList<File>(1);
        files.add(file);
        confirmDelete(files, true);
        EventLogger.logEvent("upload_zip");
    }

    @Override
    protected ArrayList<Integer> getMoreActionList() {
        // Action codes 2 and 3 are always present, with 5 between them only outside record mode.
        // Folder browsing gives [2, 5, 3] and record mode gives [2, 3].
        ArrayList<Integer> actions = new ArrayList<Integer>();
        actions.add(2);
        if (!hasRecordMediaList) {
            actions.add(5);
        }
        actions.add(3);
        return actions;
    }

    @Override
    protected void onMultiZip() {
        // The current selection is copied into a new list. noNotify is false, so a successful zip
        // clears the selection and updates the bars.
        ArrayList<File> files = new ArrayList<File>(adapter.getSelectedItems());
        confirmDelete(files, false);
        EventLogger.logEvent("upload_multi_zip");
    }

    /**
     * Builds an ArchiveRequest targeting the current folder and runs compressWithCheck. On result
     * code 0 the new archive becomes the pending, tagged file and the view model refreshes. The
     * name is the file's display name for one file and the current folder's name otherwise; for
     * example, zipping a.txt and b.txt in /sdcard/Docs names the archive Docs.
     */
    private void confirmDelete(ArrayList<File> files, final boolean noNotify) {
        File parentFolder = new File(getSendAllViewModel().getCurrentPath());
        try {
            String zipName;
            if (files != null && files.size() == 1) {
                zipName = FileUtils.getDisplayName(files.get(0));
            } else if (parentFolder != null) {
                zipName = parentFolder.getName();
            } else {
                zipName = FileUtils.getDisplayName(files.get(0));
            }

            // If the folder's storage needs SD card authorization, the file-manage settings screen
            // opens and nothing is archived.
            if (SdCardAuth.needsAuthorization(parentFolder)) {
                FileManageSettingActivity.start((BaseActivity) getActivity());
                return;
            }

            String targetDir = parentFolder != null ? parentFolder.getAbsolutePath()
                    : files.get(0).getParent();

            ArchiveRequest request = new ArchiveRequest();
            request.files = files;
            request.targetDir = targetDir;
            request.fileName = zipName;

            new ArchiveActionDialogs().compressWithCheck(getActivity(), request, new ResultCallback() {
                @Override
                public void onResult(int resultCode, String targetFile) {
                    if (resultCode == 0) {
                        if (!noNotify) {
                            adapter.clearSelection();
                            refreshActionBar();
                            updateBottomView();
                        }
                        pendingFilePath = targetFile;
                        setAdapterTagFile(targetFile);
                        getSendAllViewModel().requestRefresh();
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMultiDelete() {
        // The scroll position is saved only when there are rows, so the reload after deletion can
        // return to the same place.
        if (!adapter.isEmpty()) {
            saveScrollState();
        }
        super.onMultiDelete();
    }

    private FileListAdapter getSendListAdapter() {
        return (FileListAdapter) adapter;
    }

    @Override
    protected void onFileAction(int positon, File file) {
        // With a selection active, the base handles the tap. Otherwise a non-empty directory is
        // entered, while files and directories whose list() is empty or null go to the base.
        if (adapter.getSelectedCount() > 0) {
            super.onFileAction(positon, file);
        } else if (file.isDirectory()) {
            String[] fileList = file.list();
            if (fileList != null && fileList.length > 0) {
                enterDirectory(file);
            } else {
                super.onFileAction(positon, file);
            }
        } else {
            super.onFileAction(positon, file);
        }
    }

    private void enterDirectory(final File file) {
        // The entering flag makes repeated taps return early once a folder change has started.
        if (entering) {
            return;
        }
        entering = true;
        // Any active search is cancelled before the folder changes.
        if (isSearching()) {
            searchView.cancelSearch();
        }
        // The scroll position is saved under the old depth before enterFolder changes the depth.
        saveScrollState();
        getSendAllViewModel().enterFolder(file.getAbsolutePath());
    }

    // Remembers the scroll position of the current folder depth.
    private void saveScrollState() {
        // Both values are keyed by the depth at call time. If no child is attached, only the
        // position is stored, and the offset later reads as 0.
        try {
            scrollPositions.put(getSendAllViewModel().getDepth(),
                    getLinearLayoutManager().findFirstVisibleItemPosition());
            View cell = recyclerView.getChildAt(0);
            if (cell != null) {
                scrollOffsets.put(getSendAllViewModel().getDepth(), cell.getTop());
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViewModel() {
        // The view model gets a 200-item limit, the recorded list, the recorded folder as its
        // root, and the current sort type. It is scoped to the activity, so the factory runs only
        // when the activity has no SendAllViewModel yet.
        final SendAllVMInfo vmInfo = new SendAllVMInfo();
        vmInfo.limit = 200;
        vmInfo.selectedPaths = recordMediaList;
        vmInfo.rootDir = recordFolderPath;
        vmInfo.sortType = sortType;
        viewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SendAllViewModel(vmInfo);
            }
        }).get(SendAllViewModel.class);
        ((SendAllViewModel) viewModel).getLiveData().observe(this,
                new Observer<ArrayList<File>>() {
                    @Override
                    public void onChanged(ArrayList<File> arrayList) {
                        // Each list published by the view model is passed to updateList.
                        onFilesLoaded(arrayList);
                    }

                    public void onFilesLoaded(ArrayList<File> fileList) {
                        updateList(fileList);
                    }
                }
        );
    }

    private SendAllViewModel getSendAllViewModel() {
        return (SendAllViewModel) viewModel;
    }

    @Override
    protected void onDataLoaded(boolean pullToRefresh, boolean initial) {
        super.onDataLoaded(pullToRefresh, initial);

        if (!dataLoaded) {
            // While dataLoaded is false, the restore is posted so that it runs after layout. The
            // entry for the new depth is read and then deleted; for example, returning to depth 2
            // after saving 14 and -30 scrolls back to that row.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Restore the scroll position saved for this depth.
                        int key = getSendAllViewModel().getDepth();
                        getLinearLayoutManager().scrollToPositionWithOffset(scrollPositions.get(key),
                                scrollOffsets.get(key));
                        scrollPositions.delete(key);
                        scrollOffsets.delete(key);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        SendAllViewModel vm = getSendAllViewModel();
        final String path = vm.getCurrentPath();

        // Selection is off for the initial load, and it may be turned off again below when several
        // storage roots are listed.
        setSelectable(!initial);

        // At depth 0 the header depends on the mode: record-list mode hides it, record-folder mode
        // shows the path, and plain browsing depends on how many storage roots exist.
        if (vm.getDepth() == 0) {
            if (hasRecordMediaList) {
                pathHeader.setVisibility(View.GONE);
                setSdcardVisible(!adapter.isEmpty());
            } else if (hasRecordFolderPath) {
                pathTextView.setText(path);
                ellipsizePath();
                pathHeader.setVisibility(View.VISIBLE);
                setSdcardVisible(!adapter.isEmpty());
            } else {
                // With one storage root, its path is shown. With several, the header and SD card
                // view are hidden and selection is disabled.
                if (vm.getStorageRoots().size() == 1) {
                    pathHeader.setVisibility(View.VISIBLE);
                    pathTextView.setText(path);
                    ellipsizePath();
                    setSdcardVisible(true);
                } else {
                    pathHeader.setVisibility(View.GONE);
                    setSdcardVisible(false);
                    setSelectable(false);
                }
            }
        } else {
            pathHeader.setVisibility(View.VISIBLE);
            pathTextView.setText(path);
            ellipsizePath();
            setSdcardVisible(true);
        }
        // The fixed item type follows isStorageChooser from the view model.
        getSendListAdapter().setUseFixedType(vm.isStorageChooser());
    }

    @Override
    protected boolean onBackKeyPressed() {
        // Below depth 0, back moves up one folder and consumes the key; at depth 0 the base
        // decides.
        if (getSendAllViewModel().getDepth() == 0) {
            return super.onBackKeyPressed();
        } else {
            goBackToRoot();
            return true;
        }
    }

    private void goBackToRoot() {
        getSendAllViewModel();
        getSendAllViewModel().goUp();
        if (isSearching()) {
            searchView.cancelSearch();
        }
    }

    @Override
    public void onResume() {
        // Outside record mode, a non-empty list saves its scroll position before the base resume
        // runs.
        if (!hasRecordMediaList) {
            if (!adapter.isEmpty()) {
                saveScrollState();
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saved positions and offsets are dropped when the fragment is destroyed.
        if (scrollPositions != null) {
            scrollPositions.clear();
        }
        if (scrollOffsets != null) {
            scrollOffsets.clear();
        }
    }

}
