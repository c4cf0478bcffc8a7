/*
 * Loads one inbox category's files on every requested refresh. The constructor subscribes to inbox
 * changes and requests the first load. sort() and search() change the parameters and request
 * another. loadData lists the files, reorders them if needed and filters them.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.base;

import com.brivanix.kuaiya.ws.base.app.ApkComparator;
import com.brivanix.kuaiya.ws.base.app.DmApk;
import com.brivanix.kuaiya.ws.component.arfc.BaseViewModel;
import com.brivanix.kuaiya.ws.component.file.FileCollector;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.InboxManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.server.notify.InboxChangeNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Files received into one inbox category, read from InboxManager in the chosen sort mode and
 * filtered by the search key. Reloads whenever the inbox changes (received, removed, renamed).
 */
public class InboxViewModel extends BaseViewModel<InboxBaseParams, ArrayList<File>> {

    /**
     * Never null, since search() maps null to the empty string.
     */
    private String searchKey = "";

    public InboxViewModel(InboxBaseParams params) {
        super(params);
        getDisposables().register(InboxChangeNotifier.getInstance(), new InboxChangeNotifier.InboxChangeListener() {
            @Override
            public void onInboxChanged(String path, boolean added) {
                // Any change anywhere in the inbox reloads this category; the path and the added
                // flag are not inspected.
                requestRefresh();
            }
        });
        requestRefresh();
    }

    public void sort(int sortMode) {
        getVmInfo().sortMode = sortMode;
        requestRefresh();
    }

    public void search(String key) {
        searchKey = key == null ? "" : key;
        requestRefresh();
    }

    @Override
    protected ArrayList<File> loadData() {
        InboxBaseParams params = getVmInfo();
        ArrayList<File> files;
        if (params.sortMode == 3) {
            // Install state is not stored in the inbox table: read the apks and order them by state.
            ArrayList<DmApk> apks = FileCollector.toApks(InboxManager.getInstance().listFiles2(params.inboxPos, 0));
            Collections.sort(apks, new ApkComparator());
            // DmApk is a File subtype, so the sorted apks serve directly as the result list.
            files = new ArrayList<File>(apks);
        } else {
            files = InboxManager.getInstance().listFiles2(params.inboxPos, params.sortMode);
        }
        if (searchKey.isEmpty()) {
            // With no key, the list from InboxManager is returned as it is.
            return files;
        }
        // Lower-cased once here, so matchesKeyword receives the lower-cased key for every file.
        String key = searchKey.toLowerCase(Locale.getDefault());
        ArrayList<File> matched = new ArrayList<>();
        for (File file : files) {
            if (InboxManager.matchesKeyword(file, key)) {
                matched.add(file);
            }
        }
        return matched;
    }
}
