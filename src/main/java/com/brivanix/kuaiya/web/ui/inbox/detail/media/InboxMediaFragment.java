/*
 * Lists the inbox files for one inbox position (inboxPos), with search and a sort popup that both
 * pass their work to the view model. A tap on an item's main area acts by file kind: it installs
 * an APK, extracts a zip, opens a plain file or calls a directory hook, and during selection it
 * toggles the item instead. The item menu puts one kind-specific action before the shared entries,
 * and its install, unzip and open choices go back to the same helpers. The install-state order
 * (sort type 3), offered only when inboxPos is 6, shows a progress dialog that onDataLoaded
 * closes. Opening a file of type 1 finds its index in the preview list on a background executor
 * and then shows the preview.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.media;

import android.content.Intent;
import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.inbox.detail.InboxDetailActivity;
import com.brivanix.kuaiya.web.ui.inbox.detail.base.InboxBaseFragment;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.fragment.FragmentUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.task.WeakAsyncTask;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemChildClickListener;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.analytics.FileTypeResolver;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.popupwindow.OnItemSelectListener;
import com.brivanix.kuaiya.ws.component.popupwindow.PopupItem;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.view.searchview.DmSearchView;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.SortKeys;

import java.io.File;
import java.util.ArrayList;

public class InboxMediaFragment extends InboxBaseFragment {
    @Override
    protected ArrayList getMenuItems(Object data) {
        // The cast assumes the menu data is a File; any other object throws ClassCastException.
        File file = (File) data;
        return buildMenuItems(file);
    }

    @Override
    protected void onMenuUnzip(Object data) {
        unzipFile((File) data);
    }

    @Override
    protected void onMenuOpen(Object data) {
        openFile((File) data);
    }

    @Override
    protected void initSortMenu() {
        super.initSortMenu();
        searchView.showRightImageButton(true);
        searchView.setRightImageButton(DmSearchView.getSortDrawable());
        // The item list is built once, here, so it follows the values of recursive and inboxPos at
        // the moment initSortMenu runs.
        searchView.initPopupWindow(R.string.comm_sort_order, getSortItemList(), 1, new OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Positions 0 to 3 map to the same sort type number; a recursive list has no
                // size entry, so its entries from position 2 on stand one type later. Choosing the
                // active one returns early, with no re-sort, no flag and no event. Any other
                // position keeps the current type but still re-sorts and logs.
                if (recursive && position >= 2) {
                    // Example: if recursive is true and inboxPos is 6, the list is name, time,
                    // install state; tapping position 2 becomes 3, which selects sort type 3.
                    position++;
                }
                if (position == 0) {
                    if (sortType == 0) {
                        return;
                    }
                    sortType = 0;
                } else if (position == 1) {
                    if (sortType == 1) {
                        return;
                    }
                    sortType = 1;
                } else if (position == 2) {
                    if (sortType == 2) {
                        return;
                    }
                    sortType = 2;
                } else if (position == 3) {
                    if (sortType == 3) {
                        return;
                    }
                    sortType = 3;
                }
                sortFiles(sortType);
                // sortChanged is set only after a real change, because picking the active order
                // has already returned.
                sortChanged = true;
                EventLogger.logEvent("inboxdetail_sort_type", SortKeys.getSortKey(sortType));
            }
        });
    }

    protected void sortFiles(final int sortType) {
        // Only sort type 3 shows the sorting dialog, and it does so before the view model is asked
        // to sort.
        if (sortType == 3) {
            showProgressDialog(R.string.comm_sorting, true);
        }
        // With no view model the sort request is dropped.
        if (viewModel != null) {
            viewModel.sort(sortType);
        }
    }

    @Override
    protected void onDataLoaded(boolean fromResume, boolean isEmpty) {
        super.onDataLoaded(fromResume, isEmpty);
        // The dialog sortFiles shows for sort type 3 closes once the sorted list is shown.
        if (sortType == 3) {
            hideProgressDialog();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // Only the install-state order at inboxPos 6 reloads here; isVisible is not checked, so
        // both showing and hiding trigger it.
        if (inboxPos == 6 && sortType == 3) {
            loadData();
        }
    }

    private ArrayList<PopupItem> getSortItemList() {
        // The order of entries sets the positions the popup listener reads: name 0, time 1, size 2
        // when present, install state last.
        ArrayList<PopupItem> items = new ArrayList<PopupItem>();
        items.add(new PopupItem(R.drawable.vc_sort_by_name, R.color.dmlistpopupwindow_icon_color, R.string.comm_file_name));
        items.add(new PopupItem(R.drawable.vc_sort_by_time, R.color.dmlistpopupwindow_icon_color, R.string.comm_sort_by_time));
        if (!recursive) {
            items.add(new PopupItem(R.drawable.vc_sort_by_size, R.color.dmlistpopupwindow_icon_color, R.string.comm_sort_by_size));
        }
        if (inboxPos == 6) {
            items.add(new PopupItem(R.drawable.vc_comm_apk, R.color.dmlistpopupwindow_icon_color, R.string.comm_apk_install_state));
        }
        return items;
    }

    @Override
    public void onSearchOpened() {
        super.onSearchOpened();
        EventLogger.logEvent("inboxdetail_search");
    }

    @Override
    public void onSearchTextChanged(String text) {
        super.onSearchTextChanged(text);
        // Search text reaches the view model only when one exists.
        if (viewModel != null) {
            viewModel.search(text);
        }
    }

    @Override
    protected int getListItemHeight() {
        // inboxPos 3 uses a fixed height of 74; every other position keeps the base height.
        return inboxPos == 3 ? 74 : super.getListItemHeight();
    }

    protected ArrayList<String> buildMenuItems(File file) {
        ArrayList<String> items = new ArrayList<String>();
        // The checks run in the order APK, zip, non-directory, so at most one leading action is
        // added and a directory gets none; a null file gets only the shared entries.
        if (file != null) {
            if (FileUtils.isApkFile(file)) {
                items.add("install");
            } else if (FileUtils.isZipFile(file)) {
                items.add("unzip");
            } else if (!file.isDirectory()) {
                items.add("open");
            }
        }
        items.add("send");
        items.add("qr_share");
        items.add("blue_tooth_send");
        items.add("share");
        items.add("rename");
        items.add("delete");
        items.add("detail");
        return items;
    }

    @Override
    protected void onMenuInstall(Object data) {
        installApk((File) data);
    }

    protected void installApk(final File file) {
        // For an installed package the version codes decide. Example: installed code 5 and file
        // code 6 installs at once; a file code of 5 or lower shows a dialog offering reinstall or
        // open.
        if (AppInfo.isInstalled(file)) {
            final String packageName = AppInfo.getPackageName(file);
            long localVersion = AppInfo.getInstalledVersionCode(packageName);
            long pkgVersion = AppInfo.getVersionCode(file);
            if (pkgVersion > localVersion) {
                AppInfo.install(file);
            } else {
                String label = AppInfo.getAppLabel(packageName);
                String versionName = AppInfo.getVersionName(file);
                MessageDialog.MessageDialogBuilder dialogBuilder = new MessageDialog.MessageDialogBuilder(getActivity());
                dialogBuilder.setTitle(R.string.comm_tip);
                // The format string gets the installed app's label first and the file's version
                // name second.
                dialogBuilder.setMessage(String.format(ResourcesUtil.getString(R.string.comm_apk_installed_info), label, versionName));
                dialogBuilder.setNegativeButton(R.string.comm_cancel, null);
                dialogBuilder.setPositiveButton(R.string.comm_apk_install_again, DialogButtonStyle.BLUE, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppInfo.install(file);
                    }
                });
                dialogBuilder.setNeutralButton(R.string.comm_open, DialogButtonStyle.BLUE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInfo.launch(file);
                    }
                });
                dialogBuilder.show();
            }
        } else {
            // A package that is not installed is installed with no prompt.
            AppInfo.install(file);
        }
    }

    protected void unzipFile(File file) {
        if (viewModel != null) {
            viewModel.unzip(getActivity(), file, getUnzipDestFolderPath(), new ResultCallback() {
                @Override
                public void onResult(int result, String zipPath) {
                    // Only result 0 moves on to the extracted folder; any other result does
                    // nothing here.
                    if (result == 0) {
                        gotoUnzipDetail(zipPath);
                    }
                }
            });
        }
    }

    protected void openFile(File file) {
        // File type 1 opens the in-app preview, and any other type goes to
        // AppSettingsUtil.openFile; the event is logged in both cases.
        if (FileUtils.getFileType(file) == 1) {
            startPreviewIndexTask(file);
        } else {
            AppSettingsUtil.openFile(file);
        }
        EventLogger.logEvent("inboxdetail_menu_open");
    }

    private void startPreviewIndexTask(File previewFile) {
        try {
            // The index lookup runs on the shared executor, and any Exception or Error while
            // creating or submitting the task is caught and printed.
            PreviewIndexTask task = new PreviewIndexTask(this, previewFile);
            task.executeOnExecutor(TaskExecutor.getInstance().getExecutor());
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onTagPathChanged(String tagPath) {
        // The path is stored and also pushed to the adapter; the cast relies on createAdapter
        // having built a MediaAdapter.
        this.tagPath = tagPath;
        ((MediaAdapter) adapter).setTagFile(tagPath);
    }

    @Override
    protected void initBottomView() {
        super.initBottomView();
        ArrayList<Integer> moreActions = new ArrayList<>();
        moreActions.add(2);
        moreActions.add(3);
        bottomView.setMoreActionList(moreActions);
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        // The adapter receives inboxPos so its rows can depend on the inbox position.
        MediaAdapter adapter = new MediaAdapter(getActivity(), inboxPos);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener<File>() {
            @Override
            public void onItemChildClick(int id, View view, int position, File data) {
                switch (id) {
                    case 0:
                        // While a selection is active, a tap on the main area toggles the item and
                        // skips both the action and the log event.
                        if (isSelectionActive()) {
                            toggleItemSelected(position, data);
                            return;
                        }
                        if (FileUtils.isApkFile(data)) {
                            installApk(data);
                        } else if (FileUtils.isZipFile(data)) {
                            unzipFile(data);
                        } else if (!data.isDirectory()) {
                            openFile(data);
                        } else {
                            // Directories go to onItemFileChanged, which is empty in this class.
                            onItemFileChanged(position, data);
                        }
                        // The view event is logged after the action, for every tap that is not a
                        // selection toggle.
                        EventLogger.logEvent("inboxdetail_view_type", FileTypeResolver.getType(data));
                        break;
                    case 1:
                        // Child id 1 opens the menu during selection or for a directory; on a
                        // plain file it starts the selection.
                        if (isSelectionActive()) {
                            showMenu(position);
                        } else if (data.isDirectory()) {
                            showMenu(position);
                        } else {
                            toggleItemSelected(position, data);
                        }

                        break;
                    case 2:
                        // Child id 2 always opens the menu, whatever the selection state or file
                        // kind.
                        showMenu(position);
                        break;
                    default:
                        break;
                }
            }
        });
        return adapter;
    }

    protected String getUnzipDestFolderPath() {
        return StoragePaths.getInstance().getUnzipDir();
    }

    protected void gotoUnzipDetail(String path) {
        // Only inboxPos 0 navigates: it opens another detail screen at inboxPos 5 with the
        // goto-unzip flag and the extracted path, under request code 11.
        if (inboxPos == 0) {
            Intent intent = new Intent(getActivity(), InboxDetailActivity.class);
            intent.putExtra("intent_data_inbox_pos", 5);
            intent.putExtra("intent_data_goto_unzip", true);
            intent.putExtra("intent_data_unziped_path", path);
            launchActivityForResult(intent, 11);
        }
    }

    protected void setAdapterTagPath(String tagPath) {
        // Unlike onTagPathChanged, this checks the adapter for null and leaves the stored tagPath
        // unchanged.
        if (adapter != null) {
            ((MediaAdapter) adapter).setTagFile(tagPath);
        }
    }

    /**
     * An empty hook, so a directory tap in this class only logs the view event.
     */
    protected void onItemFileChanged(int position, File data) {
    }

    @Override
    protected boolean isSortEnabled() {
        return true;
    }

    @Override
    protected int getSendEffectAnimViewId() {
        return com.omniashare.airpush.R.id.de;
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected boolean hasBottomView() {
        return true;
    }

    /**
     * The fragment is held through WeakAsyncTask, so the lookup can finish after the fragment is
     * gone.
     */
    private static class PreviewIndexTask extends WeakAsyncTask<InboxMediaFragment, Void, Void, Integer> {
        private final File previewFile;

        private PreviewIndexTask(InboxMediaFragment inboxFragment, File previewFile) {
            super(inboxFragment);
            this.previewFile = previewFile;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            InboxMediaFragment fragment = getReference();
            // When the fragment is unavailable the task returns 0, which onResult then passes on
            // as an index.
            if (FragmentUtils.isUnavailable(fragment)) {
                return 0;
            }
            // indexOf returns -1 when the file is not in the preview list, and that value reaches
            // showPreview unchanged.
            return fragment.getPreviewList().indexOf(previewFile);
        }

        @Override
        protected void onResult(Integer index) {
            // The index found in the background is handed to showPreview on the result callback.
            getReference().showPreview(index);
        }

    }
}
