/*
 * Sends files, image folders and apps to a connected remote client and keeps a history of each
 * send as a row in "table_upload". Each send method builds an UploadItem, stores it through
 * saveRecord, passes the files to RemoteControlManager.sendUploadFiles, then updates FileUseRecord
 * counters and logs events. resendRecords replays stored rows: it first rewrites their timestamps
 * in one transaction, then re-sends each one according to its type and uploadPos. getRecords and
 * deleteRecords read and remove rows, and ensureConnected tells callers whether a send should be
 * abandoned.
 */
package com.brivanix.kuaiya.web.ui.send.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.application.LocationPermissionHelper;
import com.brivanix.kuaiya.web.ui.link.BaseLinkFragment;
import com.brivanix.kuaiya.web.ui.link.LinkActivity;
import com.brivanix.kuaiya.web.ui.useRecord.stats.FileUseRecord;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.app.AppInfo;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.file.media.audio.DmAudio;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.analytics.FileTypeResolver;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.WebShareDbHelper;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.upload.UploadItem;
import com.brivanix.kuaiya.ws.component.webshareSdk.business.stat.ShareStatManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote.RemoteControlManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;

public class UploadManager {
    /**
     * Shared database helper used by every read and write here; close() closes it for all users of
     * the singleton.
     */
    private final WebShareDbHelper dbHelper = WebShareDbHelper.getInstance();
    private static UploadManager sInstance;

    private UploadManager() {
    }

    /**
     * The null check is repeated inside the lock so that two threads that both pass the first
     * check do not each construct an instance.
     */
    public static UploadManager getInstance() {
        if (sInstance == null) {
            synchronized (UploadManager.class) {
                if (sInstance == null) {
                    sInstance = new UploadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Check upload precondition.
     *
     * @return true if we should jump out the current operation.
     */
    public static boolean ensureConnected(final BaseActivity activity) {
        // With no device connected, the location check is given a callback that opens the link
        // screen, and true is returned at once so the caller stops.
        if (!ConnectionManager.getInstance().hasDevices()) {
            LocationPermissionHelper.INSTANCE.checkLocation(activity, BaseLinkFragment.isShareActive(), new Function0() {
                @Override
                public Object invoke() {
                    // The raw Function0 needs an Object result, so invoke delegates to launchLink,
                    // which returns null in place of Unit.
                    return launchLink();
                }

                public Unit launchLink() {
                    LinkActivity.startLink(activity);

                    return null;
                }
            });
            return true;
        }
        // Devices exist but the client connection check failed, so a toast is shown and the caller
        // is again told to stop.
        if (!RemoteControlManager.getInstance().isClientConnected(4)) {
            ToastUtil.show(R.string.send_websocket_not_connect);
            return true;
        }
        // False means both checks passed and the caller may go on with the send.
        return false;
    }

    public void sendFile(File file, final int type) {
        // Wrapping the file in a one-element list sends it through sendFiles, where count == 1
        // selects the single-file record.
        ArrayList<File> files = new ArrayList<>(1);
        files.add(file);
        sendFiles(files, type);
    }

    public void sendFiles(ArrayList<File> files, final int type) {
        try {
            // A snapshot of the caller's list is taken, so the background task and the logging
            // loop are not affected if that list changes later.
            final ArrayList<File> _files = new ArrayList<>(files);
            final int count = _files.size();
            UploadItem uploadItem;
            // One file gives a type 0 record with a path and an empty path list. Several files
            // give a type 1 record with a null path and the files as its path list.
            if (count == 1) {
                final File file = _files.get(0);
                String title;
                // Only for uploadPos 2 does a DmAudio supply its mTitle; every other file is
                // titled by its file name.
                if (type == 2 && file instanceof DmAudio) {
                    title = ((DmAudio) file).mTitle;
                } else {
                    title = file.getName();
                }
                uploadItem = new UploadItem(title, 0, type, file.getAbsolutePath(), "", System.currentTimeMillis(), 1);
            } else {
                uploadItem = new UploadItem("", 1, type, null, _files, System.currentTimeMillis(), 1);
            }
            // The record is written before the send, so it stays in the history even if
            // sendUploadFiles throws.
            saveRecord(uploadItem);
            RemoteControlManager.getInstance().sendUploadFiles(_files, false, false);
            // Counting runs on the executor. For types 0 and 8, each file is counted in its own
            // category. Otherwise the whole count goes to the first file's category, so 3 files
            // give addCount(categoryOf(first), 3).
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (type == 0 || type == 8) {
                        for (File f : _files) {
                            FileUseRecord.getInstance().addCount(FileUseRecord.categoryOf(f), 1);
                        }
                    } else {
                        if (_files.size() > 0) {
                            FileUseRecord.getInstance().addCount(FileUseRecord.categoryOf(_files.get(0)), count);
                        }
                    }
                }
            });
            // One summary event is logged per call, plus one "upload_send_type" event per file
            // with its resolved type.
            EventLogger.logEvent(count == 1 ? "upload_single_send" : "upload_upload");
            for (File f : _files) {
                EventLogger.logEvent("upload_send_type", FileTypeResolver.getType(f.getAbsolutePath()));
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Folders are sent with the folder flag set. Their records are written later on the executor,
     * one type 2 row per folder, holding the images that FileUtils.getFileList lists.
     */
    public void sendImageFolders(ArrayList<File> folders) {
        try {
            RemoteControlManager.getInstance().sendUploadFiles(folders, true, false);
            // The list is not copied. The background task reads the caller's list, so the caller
            // must not change it until the task has run.
            final ArrayList<File> _files = folders;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    int fileCount = 0;
                    for (File f : _files) {
                        final ArrayList<File> imageFiles = FileUtils.getFileList(f.getAbsolutePath(), 1, 1);
                        final UploadItem uploadItem = new UploadItem(f.getName(), 2, 1,
                                f.getAbsolutePath(), imageFiles, System.currentTimeMillis(), 1);
                        saveRecord(uploadItem);
                        fileCount += imageFiles.size();
                    }
                    // Image totals across all folders are added to category 0 in one call. For
                    // example, folders with 3 and 5 images give addCount(0, 8).
                    FileUseRecord.getInstance().addCount(0, fileCount);
                }
            });

            int folderCount = folders.size();
            EventLogger.logEvent(folderCount == 1 ? "upload_single_send" : "upload_upload");
            for (int i = 0; i < folderCount; i++) {
                EventLogger.logEvent("upload_send_type", "imagefolder");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void sendApp(AppInfo appInfo) {
        // Wraps the app in a one-element list so that sendApps takes its single-app record branch.
        ArrayList<AppInfo> appInfos = new ArrayList<>(1);
        appInfos.add(appInfo);
        sendApps(appInfos);
    }

    public void sendApps(ArrayList<AppInfo> appInfos) {
        try {
            final int size = appInfos.size();
            UploadItem uploadItem;
            if (size == 1) {
                final AppInfo appInfo = appInfos.get(0);
                // The record stores the package name while the apk path is what gets sent. For
                // several apps, the package names are stored as a JSON array string, which
                // resendRecords parses back.
                uploadItem = new UploadItem(appInfo.name, 0, 5, appInfo.packageName, "", System.currentTimeMillis(), 1);
            } else {
                JSONArray jsonArray = new JSONArray();
                for (AppInfo info : appInfos) {
                    jsonArray.put(info.packageName);
                }
                uploadItem = new UploadItem("", 1, 5, null, jsonArray.toString(), System.currentTimeMillis(), 1);
            }
            saveRecord(uploadItem);

            // Apps are sent as their apk files from info.path, with the third flag set to true.
            // The stored record keeps package names instead.
            ArrayList<File> files = new ArrayList<>(size);
            for (AppInfo info : appInfos) {
                files.add(new File(info.path));
            }
            RemoteControlManager.getInstance().sendUploadFiles(files, false, true);
            // App sends are counted under category 4 on the calling thread, unlike sendFiles,
            // which counts on the executor.
            FileUseRecord.getInstance().addCount(4, size);

            EventLogger.logEvent(size == 1 ? "upload_single_send" : "upload_upload");
            for (int i = 0; i < size; i++) {
                EventLogger.logEvent("upload_send_type", "app");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void resendRecord(UploadItem uploadItem) {

        ArrayList<UploadItem> items = new ArrayList<>(1);
        items.add(uploadItem);
        // The list always holds one item, so the event logged below is always
        // "uploadrecord_single_send".
        resendRecords(items);
        EventLogger.logEvent(items.size() == 1 ? "uploadrecord_single_send" : "uploadrecord_upload");
    }

    /**
     * Works in two phases: a database transaction that refreshes the timestamps, then a send loop
     * that runs on the calling thread.
     */
    public void resendRecords(ArrayList<UploadItem> items) {
        try {
            // For each item, the old row is deleted by type, path and its old time, then
            // re-inserted with the current time and hasUpload 1. The item objects are changed in
            // place, so callers see the new timestamps.
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (UploadItem item : items) {
                    // delete old item
                    db.delete("table_upload", "type=? and path=? and time=?",
                            new String[]{String.valueOf(item.type), item.path, String.valueOf(item.time)});
                    // add new item with new timestamp
                    item.time = System.currentTimeMillis();
                    item.hasUpload = 1;
                    db.insert("table_upload", null, item.toContentValues());
                }
                // If any item throws, this line is not reached and the whole transaction rolls
                // back, yet the send loop below still runs.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            // Stats are refreshed once after the batch rather than once per row.
            ShareStatManager.getInstance().refresh();

            for (UploadItem uploadItem : items) {
                final ArrayList<File> files = new ArrayList<>();
                if (uploadItem.type == 0) {
                    // A single app record stores a package name, so it is resolved to its apk
                    // path, sent with the app flag and counted under category 4.
                    if (uploadItem.uploadPos == 5) {
                        // App records store the package name, which is resolved to its apk before sending.
                        files.add(new File(com.brivanix.kuaiya.ws.base.app.AppInfo.resolvePath(uploadItem.path)));
                        RemoteControlManager.getInstance().sendUploadFiles(files, false, true);
                        FileUseRecord.getInstance().addCount(4, 1);
                    } else {
                        final File file = new File(uploadItem.path);
                        files.add(file);
                        RemoteControlManager.getInstance().sendUploadFiles(files, false, false);
                        FileUseRecord.getInstance().addCount(FileUseRecord.categoryOf(file), 1);
                    }
                } else if (uploadItem.type == 2) {
                    // Image folders are counted again from disk with FileUtils.countFiles, so the
                    // total can differ from the first send if the folder has changed.
                    final File folder = new File(uploadItem.path);
                    files.add(folder);
                    RemoteControlManager.getInstance().sendUploadFiles(files, true, false);
                    FileUseRecord.getInstance().addCount(0, FileUtils.countFiles(folder, 1));
                } else if (uploadItem.type == 1) {
                    try {
                        // pathList is read as a JSON array. For uploadPos 5 its entries are
                        // package names to resolve, and otherwise they are file paths.
                        final JSONArray jsonArray = new JSONArray(uploadItem.pathList);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final String p = jsonArray.getString(i);
                            if (uploadItem.uploadPos == 5) {
                                files.add(new File(com.brivanix.kuaiya.ws.base.app.AppInfo.resolvePath(p)));
                            } else {
                                files.add(new File(p));
                            }
                        }
                        final boolean isWebApp = uploadItem.uploadPos == 5;
                        RemoteControlManager.getInstance().sendUploadFiles(files, false, isWebApp);

                        final int size = files.size();
                        if (isWebApp) {
                            FileUseRecord.getInstance().addCount(4, size);
                        } else {
                            // Per-file categories are used only when uploadPos is 0. Otherwise the
                            // whole size goes to the first file's category.
                            if (uploadItem.uploadPos == 0) {
                                for (File f : files) {
                                    FileUseRecord.getInstance().addCount(FileUseRecord.categoryOf(f), 1);
                                }
                            } else {
                                if (files.size() > 0) {
                                    FileUseRecord.getInstance().addCount(FileUseRecord.categoryOf(files.get(0)), size);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Bad JSON skips only this record; the loop goes on to the next one after
                        // the pause.
                        e.printStackTrace();
                    }
                }
                // Each record is followed by a 500 ms pause, so 10 records block the calling
                // thread for about 5 seconds. An interrupt throws to the outer catch and abandons
                // the remaining records.
                Thread.sleep(500);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on whatever thread calls it, including the executor thread in sendImageFolders, and
     * refreshes stats after every single insert.
     */
    private void saveRecord(UploadItem uploadItem) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("table_upload", null, uploadItem.toContentValues());
        ShareStatManager.getInstance().refresh();
    }

    public void close() {
        // SQLiteOpenHelper reopens the database on the next getWritableDatabase call, so later use
        // of this singleton still works.
        dbHelper.close();
    }

    /**
     * Returns rows newest first, ordered by time. A null cursor gives an empty list, and a read
     * error returns the rows read before it.
     */
    public ArrayList<UploadItem> getRecords() {
        final ArrayList<UploadItem> list = new ArrayList<>();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("table_upload", null, null, null, null, null, "time DESC");
        if (cursor != null) {
            try {
                // Column indexes are looked up once, before the loop, rather than once for each
                // row.
                final int titleIndex = cursor.getColumnIndex("title");
                final int typeIndex = cursor.getColumnIndex("type");
                final int uploadPosIndex = cursor.getColumnIndex("upload_pos");
                final int pathIndex = cursor.getColumnIndex("path");
                final int pathListIndex = cursor.getColumnIndex("path_list");
                final int timeIndex = cursor.getColumnIndex("time");
                final int hasUploadIndex = cursor.getColumnIndex("has_upload");

                while (cursor.moveToNext()) {
                    final String title = cursor.getString(titleIndex);
                    final int type = cursor.getInt(typeIndex);
                    final int uploadPos = cursor.getInt(uploadPosIndex);
                    final String path = cursor.getString(pathIndex);
                    final String pathList = cursor.getString(pathListIndex);
                    final long time = cursor.getLong(timeIndex);
                    final int hasUpload = cursor.getInt(hasUploadIndex);
                    // The constructor order here, title, type, uploadPos, path, pathList, time,
                    // hasUpload, is the same order the send methods use.
                    list.add(new UploadItem(title, type, uploadPos, path, pathList, time, hasUpload));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Rows are matched on path_list as well as type, path and time, and all deletes run in one
     * transaction. Exceptions are not caught here, so a failure reaches the caller and skips the
     * stats refresh.
     */
    public void deleteRecords(ArrayList<UploadItem> uploadItems) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (UploadItem item : uploadItems) {
                db.delete("table_upload", "type=? and path=? and path_list=? and time=?",
                        new String[]{String.valueOf(item.type), item.path, item.pathList, String.valueOf(item.time)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        ShareStatManager.getInstance().refresh();
    }

    /**
     * Collapses the input codes into fewer output codes: 13 becomes 1, 12 becomes 2, 4 becomes 6,
     * 5 and 6 become 4, and 7 becomes 5. Any unlisted code becomes 0.
     */
    public static int mapType(int type) {
        switch (type) {
            case 0:
                return 0;

            case 1:
            case 13:
                return 1;

            case 2:
            case 12:
                return 2;

            case 3:
                return 3;

            case 4:
                return 6;

            case 5:
            case 6:
                return 4;

            case 7:
                return 5;

            case 8:
                return 8;

            default:
                return 0;
        }
    }

}
