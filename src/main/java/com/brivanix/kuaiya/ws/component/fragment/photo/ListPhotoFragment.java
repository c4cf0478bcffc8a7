/*
 * List fragment that overlays a PreviewFragment child in the preview layout and acts as its
 * OnPreviewListener, so the preview reads its list, selection and counts from this fragment's
 * adapter. needsRefresh records data, search-text or path changes made while the preview was not
 * current, and showPreview passes that flag to setCurrentPosition. selectionChanged records
 * toggles made inside the preview, so closePreview refreshes the adapter once. Subclasses supply
 * loadData and may override the preview hooks.
 */
package com.brivanix.kuaiya.ws.component.fragment.photo;

import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.AppResources;
import com.brivanix.kuaiya.ws.component.fragment.menu.MenuRecyclerFragment;
import com.brivanix.kuaiya.ws.component.fragment.preview.OnPreviewListener;
import com.brivanix.kuaiya.ws.component.fragment.preview.PreviewFragment;
import com.brivanix.kuaiya.ws.component.util.Logger;

import java.io.File;
import java.util.ArrayList;

public abstract class ListPhotoFragment<T> extends MenuRecyclerFragment<T> implements OnPreviewListener {
    protected PreviewFragment previewFragment;
    /**
     * Set by markNeedsRefresh, search changes and data changes; showPreview consumes it and resets
     * it.
     */
    protected boolean needsRefresh;
    /** Set when the selection changed in the preview, so closing it refreshes the list. */
    private boolean selectionChanged;
    /**
     * Wall-clock time of the last accepted showPreview; 0 means none has happened yet.
     */
    private long lastPreviewTime;

    /**
     * The same tag is used both to add the preview and to find an instance the child manager
     * already holds.
     */
    private final String previewTag = "PreviewFragment";

    public void markNeedsRefresh() {
        needsRefresh = true;
    }

    @Override
    public int getLayoutId() {
        return AppResources.Layout.fragment_listphoto;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(previewFragment);
    }

    @Override
    public void onSearchTextChanged(String query) {
        super.onSearchTextChanged(query);

        needsRefresh = true;
    }

    @Override
    protected void onDataChanged(boolean isPathChanged) {
        // While the preview is showing, a path change or a changed preview list closes it and
        // marks the list for refresh; otherwise, when shouldKeepPosition allows, the list position
        // follows the preview's current item. While the preview is hidden, the change is only
        // recorded.
        if (isPreviewShown()) {
            if (isPathChanged || previewFragment.isListChanged()) {
                hidePreview();
                needsRefresh = true;
            } else if (shouldKeepPosition()) {
                selectedPosition = previewFragment.getCurrentPosition();
                previewFragment.setCurrentPosition(selectedPosition, true);
            }
        } else {
            needsRefresh = true;
        }
    }

    @Override
    protected boolean onBackKeyPressed() {
        if (isPreviewShown()) {
            closePreview();
            return true;
        }
        return super.onBackKeyPressed();
    }

    protected synchronized void showPreview(int index) {
        // Returns early when previews are disabled or one is already shown.
        if (!isPreviewEnabled() || isFragmentShown(previewFragment)) {
            return;
        }

        // ignore repeated requests within 300 ms
        if (lastPreviewTime == 0L) {
            lastPreviewTime = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            // The first call records the time and proceeds. Example: a call at 1000 ms, then one
            // at 1200 ms, gives a gap of 200 and returns without updating the time, so a third
            // call at 1350 ms (gap 350) is accepted.
            if ((now - lastPreviewTime) < 300) {
                return;
            }
            lastPreviewTime = now;
        }

        // Reuses an instance the child manager already holds under previewTag before creating a
        // new one, so only one preview exists; the listener is attached in either case.
        if (previewFragment == null) {
            previewFragment = (PreviewFragment) getChildFragmentManager().findFragmentByTag(previewTag);
            if (previewFragment == null) {
                previewFragment = createPreviewFragment();
            }
            previewFragment.setOnPreviewListener(this);
        }
        previewFragment.setSelectOptions(isPreviewAllowed(), shouldShowAllPreview());
        previewFragment.setCurrentPosition(index, needsRefresh);
        addChildFragmentWithTag(AppResources.Id.layout_preview, previewFragment, 0, previewTag);
        // Cleared once handed to the preview, so the next showing does not repeat the refresh.
        needsRefresh = false;

        // hide the input window
        if (isSearching()) {
            // Hidden after a delay equal to the activity_anim_normal integer resource, posted
            // through refreshLoader.
            refreshLoader.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchView.clearFocus();
                    searchView.hideSoftKeyboard();
                }
            }, getResources().getInteger(AppResources.Integers.activity_anim_normal));
        }
    }

    protected PreviewFragment createPreviewFragment() {
        return new PreviewFragment();
    }

    protected boolean isPreviewAllowed() {
        return isSelectAllEnabled();
    }

    private boolean isPreviewShown() {
        return isFragmentShown(previewFragment);
    }

    protected void hidePreview() {
        hideChildFragment(previewFragment, 4);
    }

    @Override
    public ArrayList<File> getPreviewList() {
        ArrayList<File> list;
        ArrayList<File> adapterList;
        // In multi-select mode the adapter data is copied and filtered to file type 1, so the
        // preview's indexes can differ from the adapter's; otherwise adapter.getData is returned
        // without filtering.
        if (isMultiSelect()) {
            if (adapter != null) {
                adapterList = new ArrayList<>((ArrayList<File>) (ArrayList<?>) adapter.getData());
            } else {
                adapterList = new ArrayList<>();
            }
            list = new ArrayList<>();
            for (File f : adapterList) {
                if (FileUtils.getFileType(f) == 1) {
                    list.add(f);
                }
            }
        } else {
            if (adapter != null) {
                list = (ArrayList<File>) (ArrayList<?>) adapter.getData();
            } else {
                list = new ArrayList<>();
            }
        }
        return list;
    }

    @Override
    public void closePreview() {
        hidePreview();
        selectedPosition = getCurrentPosition();
        if (selectionChanged) {
            selectionChanged = false;
            adapter.notifyItemsChanged();
            refreshState();
        }
        onPreviewHidden();
    }

    private int getCurrentPosition() {
        // Looks up the preview's current image in the adapter, so the result is an adapter index,
        // not an index into the preview's filtered list.
        return adapter.indexOfItem((T) previewFragment.getCurrentImage());
    }

    @Override
    public void onDeleteFile(File file) {
        // After the delete, the whole list is reloaded through the subclass's loadData.
        FileUtils.deleteFile(file, true);
        loadData();
    }

    /**
     * A file removed outside the list (another screen, the web share) leaves the list.
     */
    public void onFileRemoved(File file) {
        if (adapter != null) {
            adapter.removeItem((T) file);
            onItemsDeleted();
        }
    }

    @Override
    public void onSelectChanged(boolean canTransfer, int position, File file) {
        // Toggles the item in the adapter directly and only flags the change; items are refreshed
        // when the preview closes.
        adapter.toggleSelection((T) file);
        selectionChanged = true;
    }

    @Override
    public boolean isFileSelected(int position, File file) {
        return adapter.isSelected((T) file);
    }

    @Override
    public int getSelectNum() {
        // Multi-select counts only the selected items that FileUtils treats as images, matching
        // getSelectedIndex; single-select uses the adapter's full count.
        int count = 0;
        if (isMultiSelect()) {
            ArrayList<T> list = adapter.getSelectedItems();
            for (T t : list) {
                File f = (File) t;
                if (FileUtils.isImageFile(f)) {
                    ++count;
                }
            }
        } else {
            count = adapter.getSelectedCount();
        }
        return count;
    }

    @Override
    public int getSelectedIndex(int position, File file) {
        // Gives the file's position among the selected images in multi-select mode, or among all
        // selected items otherwise, and -1 when the file is not selected. Example: with selections
        // a, b and c where b is not an image, c gets index 1 in multi-select mode and 2 otherwise.
        int index = 0;
        if (isMultiSelect()) {
            ArrayList<T> lf = adapter.getSelectedItems();
            ArrayList<T> lt = new ArrayList<>();
            for (T t : lf) {
                File f = (File) t;
                if (FileUtils.isImageFile(f)) {
                    lt.add(t);
                }
            }
            index = lt.indexOf(file);
        } else {
            index = adapter.getSelectedItems().indexOf(file);
        }
        return index;
    }

    protected abstract void loadData();

    protected boolean shouldKeepPosition() {
        return true;
    }

    @Override
    public int getTitleLeftId() {
        return 0;
    }

    @Override
    protected int getUpdateThrottle() {
        return 500;
    }

    protected boolean shouldShowAllPreview() {
        return false;
    }

    protected boolean isMultiSelect() {
        return false;
    }
}
