/*
 * Keeps an index of received files in the SQLite table inbox_table, one row per absolute path with
 * type, name, size and time, and mirrors that table into a JSON backup file under the storage
 * root. init() first runs one-time migrations from SharedPreferences, then restores rows from the
 * backup when no indexed file still exists, prunes rows whose files are gone, and finally starts a
 * watcher on the receive directory and a scanner on the category directories. Single inserts and
 * deletions go through synchronized methods that notify InboxChangeNotifier and ask a background
 * task to refresh. That task rewrites the backup file on its own HandlerThread. Queries map a
 * category number to a stored type value and return only files that still exist on disk.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.monitor.file.FileWatcher;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.file.scan.FileScanListener;
import com.brivanix.kuaiya.ws.base.file.scan.FileScanner;
import com.brivanix.kuaiya.ws.base.task.weak.WeakOwnerTask;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.file.media.audio.DmAudio;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.WebShareDbHelper;
import com.brivanix.kuaiya.ws.component.webshareSdk.WebShareSdk;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.webshareSdk.server.notify.InboxChangeNotifier;
import com.brivanix.kuaiya.ws.component.webshareSdk.server.receive.ReceiveFileHandler;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Construction only opens the database helper and starts the background
 * thread; init() must be called before the watchers, scanner or migrations exist, and release()
 * tears them down.
 */
public class InboxManager {
    private static final String TAG = "a";
    private static InboxManager instance;
    /**
     * Backup JSON file named data. Its root comes from the storage-level StoragePaths class, not
     * from the webshareSdk StoragePaths imported above, which supplies the category directories.
     */
    private final String inboxPath = com.brivanix.kuaiya.ws.component.storage.StoragePaths.getInstance().getRootDir()+ File.separator+"data"; // 接收文件列表信息
    /**
     * Held weakly, so prefs() may have to fetch the SharedPreferences again after the referent is
     * cleared.
     */
    private WeakReference<SharedPreferences> prefsRef;// 接收文件持久化
    /**
     * Created in startHandlerThread with the value 5000 and the inbox thread's looper.
     * notifyChanged calls its refresh(), and its onRefresh writes the backup file.
     */
    private WeakOwnerTask<InboxManager> handler;
    private FileWatcher fileWatcher;
    private FileScanner scanner;
    private WebShareDbHelper dbHelper;

    /**
     * Lazily creates the single instance, using a class lock with a second null check so that
     * concurrent first callers build only one manager.
     */
    public static InboxManager getInstance() {
        if (instance == null) {
            synchronized (InboxManager.class) {
                if (instance == null) {
                    instance = new InboxManager();
                }
            }
        }
        return instance;
    }

    protected InboxManager() {
        // The helper is needed before startHandlerThread, because a refresh can later query the
        // database through it.
        dbHelper = WebShareDbHelper.getInstance();
        startHandlerThread();
    }

    /**
     * Rebuilds the weak reference when it was never set or has been cleared. The method returns
     * null only when no application context is available and nothing is cached.
     */
    private SharedPreferences prefs() {
        if (prefsRef == null || prefsRef.get() == null) {
            Context context = WebShareSdk.getInstance().getApplication();
            if (context != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("pref_name_receivefile", Context.MODE_PRIVATE);
                prefsRef = new WeakReference<>(sharedPreferences);
            }
        }
        return (prefsRef == null) ? null : prefsRef.get();
    }
    
    /**
     * getLooper() blocks until the new thread has prepared its looper, so the handler is bound to
     * a running thread. Each call starts another thread and replaces the handler field.
     */
    public void startHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("WebShareInbox");
        handlerThread.start();
        handler = new InboxHandler(this, 5000, handlerThread.getLooper());
    }

    /**
     * The order matters. migrateLegacyPrefs rewrites stored string sets as JSON strings, which
     * syncPrefsToDatabase later parses. The restore runs after the one-time imports, so it only
     * fills a table with no live entries. Pruning happens before the watchers start.
     */
    public void init() {
        migrateLegacyPrefs();
        importInitialFiles();
        syncPrefsToDatabase();
        restoreInboxFromFile();
        removeMissingFiles();
        startFileWatcher();
        startScanner();
    }

    public void release() {
        // Any Exception or Error is caught and printed, so a failure in one step skips the steps
        // after it.
        try {
            handler.cancel();
            dbHelper.close();
            fileWatcher.stopWatching();
            scanner.stopWatching();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private void startFileWatcher() {
        fileWatcher = new FileWatcher();
        fileWatcher.startWatching(ReceiveFileHandler.getReceiveDir(), new ReceiveFileHandler.OnFileReceivedListener() {

            @Override
            public void onFileReceived(File file) {
                // Each received file is indexed first, which also triggers a backup refresh, and
                // is then broadcast as a file-received event.
                insertFile(file);
                com.brivanix.kuaiya.ws.component.webshareSdk.event.notify.FileEventSource.getInstance().notifyFileReceived(file);
            }
        });

    }

    public void startScanner() {
        scanner = new FileScanner(new FileScanListener() {

            @Override
            public void onChanged(boolean exists, String path) {
                // Only disappearances are acted on; a true exists flag is ignored. The row removal
                // runs on TaskExecutor rather than on the scanner's callback thread.
                if(!exists){
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            File file = new File(path);
                            removeFile(file);
                        }
                    });
                }
            }
        });
        // Category 0 expands to all seven category directories.
        scanner.startWatching(getPathsForType(0));
    }

    /**
     * Categories 1 to 7 each map to one directory, and 0 means all of them. The same numbering is
     * used by selectionArgs, listFilesByType and prefKey. Any other value yields an empty list.
     */
    private ArrayList<String> getPathsForType(int category) {
        ArrayList<String> paths = new ArrayList<>();
        switch (category) {
            case 0:
                paths.add(StoragePaths.getInstance().getImagePath());
                paths.add(StoragePaths.getInstance().getAudioPath());
                paths.add(StoragePaths.getInstance().getVideoPath());
                paths.add(StoragePaths.getInstance().getApkPath());
                paths.add(StoragePaths.getInstance().getDocPath());
                paths.add(StoragePaths.getInstance().getArchivePath());
                paths.add(StoragePaths.getInstance().getOtherPath());
                break;
            case 1:
                paths.add(StoragePaths.getInstance().getImagePath());
                break;
            case 2:
                paths.add(StoragePaths.getInstance().getAudioPath());
                break;
            case 3:
                paths.add(StoragePaths.getInstance().getVideoPath());
                break;
            case 4:
                paths.add(StoragePaths.getInstance().getDocPath());
                break;
            case 5:
                paths.add(StoragePaths.getInstance().getArchivePath());
                break;
            case 6:
                paths.add(StoragePaths.getInstance().getApkPath());
                break;
            case 7:
                paths.add(StoragePaths.getInstance().getOtherPath());
                break;
        }
        return paths;
    }

    // 导入存储目录已有文件
    public void importInitialFiles() {
        // Guarded by the pref_key_init flag, so directory contents are imported only once per
        // preferences store.
        if (isInitDone()) {
            return;
        }
        // Only direct children of each category directory are collected, see listImages. Every
        // insertFile call also triggers notifyChanged, so a large import requests one refresh per
        // file.
        final ArrayList<File> allFiles = listFilesByType(0);
        for (File file : allFiles) {
            insertFile(file);
        }
        markInitDone();
    }

    private boolean isInitDone() {
        return prefs().getBoolean("pref_key_init", false);
    }

    private void markInitDone() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("pref_key_init", true);
        // The pref_key_for_update timestamp is written together with each migration flag.
        editor.putLong("pref_key_for_update", System.currentTimeMillis());
        editor.apply();
    }

    // 将旧版HashSet存储转换为json字符串
    public void migrateLegacyPrefs(){
        // Runs once. After conversion, each category key holds a String where a string set used to
        // be.
        if(isSetToStringDone()){
            return;
        }
        // Converts all eight keys, categories 0 through 7, including the aggregate pref_key_all
        // key.
        convertCategorySet(0);
        convertCategorySet(1);
        convertCategorySet(2);
        convertCategorySet(3);
        convertCategorySet(4);
        convertCategorySet(5);
        convertCategorySet(6);
        convertCategorySet(7);
        markSetToStringDone();
    }

    private boolean isSetToStringDone(){
        return prefs().getBoolean("pref_key_change_set_to_string",false);
    }

    private void markSetToStringDone(){
        SharedPreferences.Editor editor = prefs().edit();
        editor.putBoolean("pref_key_change_set_to_string",true);
        editor.putLong("pref_key_for_update",System.currentTimeMillis());
        editor.apply();
    }

    // HashSet转json字符串
    private void convertCategorySet(int category){
        try{
            String key = prefKey(category);
            JSONArray jsonArray = new JSONArray();
            // A missing key yields an empty set, which is then stored as the string "[]". If the
            // key already holds a String, getStringSet throws ClassCastException, and the catch
            // below absorbs it.
            Set<String> pathsSet = prefs().getStringSet(key,new HashSet<String>());
            // A HashSet has no defined order, so a set {"/a", "/b"} may be stored as ["/b","/a"].
            for(String path:pathsSet){
                jsonArray.put(path);
            }
            SharedPreferences.Editor editor = prefs().edit();
            // Overwrites the set under the same key with its JSON text, which loadLegacyFiles
            // later reads through getString.
            editor.putString(key,jsonArray.toString());
            editor.putLong("pref_key_for_update",System.currentTimeMillis());
            editor.apply();
        }catch (Exception | Error e){
            e.printStackTrace();
        }
    }

    // 导出到db
    private void syncPrefsToDatabase() {
        try {
            if (isSyncDone()) {
                return;
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Only the aggregate category 0 key is copied. Per-category keys are cleared
                // without being read. Every row gets the current time as its time value.
                ArrayList<File> files = loadLegacyFiles(0);
                for (File f : files) {
                    ContentValues values = contentValuesOf(f);
                    db.insert("inbox_table", null, values);
                }
                db.setTransactionSuccessful();
                // Legacy keys are blanked only after the inserts have all succeeded and the
                // transaction is marked successful.
                clearLegacyPrefs();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                endTransactionSafely(db);
            }
            // Runs even when the inner block failed, because its exceptions are caught there. A
            // failed copy is therefore not retried.
            markSyncDone();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private boolean isSyncDone() {
        return prefs().getBoolean("pref_key_sync_sharedpref_to_database", false);
    }

    private void markSyncDone() {
        prefs().edit().putBoolean("pref_key_sync_sharedpref_to_database", true).apply();
    }

    private void clearLegacyPrefs() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(prefKey(0), "");
        editor.putString(prefKey(1), "");
        editor.putString(prefKey(2), "");
        editor.putString(prefKey(3), "");
        editor.putString(prefKey(4), "");
        editor.putString(prefKey(5), "");
        editor.putString(prefKey(6), "");
        editor.putString(prefKey(7), "");
        editor.apply();
    }

    // 删除数据库中文件已不存在的记录
    private void removeMissingFiles() {
        // Works in two phases: it collects the missing paths while the cursor is open, then
        // deletes them in one transaction after the cursor is closed. These deletions send no
        // change notification.
        SQLiteDatabase db = null;
        ArrayList<String> dirtyPaths = new ArrayList<>();
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("inbox_table", new String[]{"path"}, null, null, null, null, null);
            if (cursor != null) {
                int pathIndex = cursor.getColumnIndex("path");
                while (cursor.moveToNext()) {
                    String path = cursor.getString(pathIndex);
                    File file = new File(path);
                    if (!file.exists()) {
                        dirtyPaths.add(path);
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // db stays null only if getWritableDatabase threw, in which case the deletion phase is
        // skipped.
        if (db != null) {
            try {
                db.beginTransaction();
                for (String path : dirtyPaths) {
                    String where = "path=?";
                    db.delete("inbox_table", where, new String[]{path});
                }
                db.setTransactionSuccessful();
            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                endTransactionSafely(db);
            }
        }
    }


    // 保存inbox信息到文件中
    private void saveInboxToFile() {
        // Called from InboxHandler.onRefresh on the inbox thread. Each row becomes an object with
        // path, type, name, size and time keys.
        JSONArray arr = new JSONArray();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("inbox_table", null, null, null, null, null, null);
            if (cursor != null) {
                int pathIndex = cursor.getColumnIndex("path");
                int typeIndex = cursor.getColumnIndex("type");
                int nameIndex = cursor.getColumnIndex("name");
                int sizeIndex = cursor.getColumnIndex("size");
                int timeIndex = cursor.getColumnIndex("time");
                while (cursor.moveToNext()) {
                    String path = cursor.getString(pathIndex);
                    int type = cursor.getInt(typeIndex);
                    String name = cursor.getString(nameIndex);
                    long size = cursor.getLong(sizeIndex);
                    long time = cursor.getLong(timeIndex);
                    JSONObject obj = new JSONObject();
                    obj.put("path", path);
                    obj.put("type", type);
                    obj.put("name", name);
                    obj.put("size", size);
                    obj.put("time", time);
                    arr.put(obj);
                }
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Written even when the query failed or the table is empty, in which case the file holds
        // "[]".
        FileUtils.writeFile(new File(inboxPath), arr.toString());
    }

    // 读取文件inbox信息
    private void restoreInboxFromFile() {
        File file = new File(inboxPath);
        if (!file.exists()) {
            return;
        }
        // countFiles(0) counts only rows whose files exist. A table that holds nothing but stale
        // rows still counts as empty, and the backup is inserted alongside those rows.
        if (countFiles(0) > 0) {
            return;
        }
        String json = FileUtils.readFile(file);
        if (!TextUtils.isEmpty(json)) {
            ArrayList<ContentValues> values = new ArrayList<>();
            try {
                // A malformed array throws here before any values are collected. The transaction
                // below then commits nothing.
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    ContentValues cv = new ContentValues(5);
                    // Keys missing from an entry fall back to the opt* defaults, an empty string
                    // or 0.
                    cv.put("path", obj.optString("path"));
                    cv.put("type", obj.optInt("type"));
                    cv.put("name", obj.optString("name"));
                    cv.put("size", obj.optLong("size"));
                    cv.put("time", obj.optLong("time"));
                    values.add(cv);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues cv : values) {
                    db.insert("inbox_table", null, cv);
                }
                db.setTransactionSuccessful();
            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                endTransactionSafely(db);
            }
        }
    }

    /**
     * Swallows failures from endTransaction so that the finally blocks calling it never throw.
     */
    private void endTransactionSafely(SQLiteDatabase db) {
        try {
            db.endTransaction();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The add flag and the path go to the inbox notifier. The handler refresh then leads to
     * saveInboxToFile on the inbox thread.
     */
    private void notifyChanged(boolean add, String path) {
        InboxChangeNotifier.getInstance().notifyInboxChanged(path, add);
        if (handler != null) {
            handler.refresh();
        }
    }

    /**
     * Synchronized on the manager, like removeFile, removeFiles and replaceFile, so that these
     * writes do not interleave. The row's time is the current time, and the insert result is not
     * checked.
     */
    private synchronized void insertFile(File f) {
        ContentValues values = contentValuesOf(f);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("inbox_table", null, values);
        notifyChanged(true, f.getAbsolutePath());
    }

    /**
     * Deletes by exact absolute path, so the path must match the string stored in the row.
     */
    public synchronized void removeFile(File f) {
        String path = f.getAbsolutePath();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "path=?";
        db.delete("inbox_table", where, new String[]{path});
        notifyChanged(false, path);
    }

    /**
     * All deletions share one transaction and produce a single notification, with an empty path
     * instead of one per file.
     */
    public synchronized void removeFiles(ArrayList<File> files) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (File f : files) {
                String where = "path=?";
                db.delete("inbox_table", where, new String[]{f.getAbsolutePath()});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransactionSafely(db);
        }
        notifyChanged(false, "");
    }

    //重命名
    public synchronized void replaceFile(String originalPath, File newFile) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String where = "path=?";
            db.delete("inbox_table", where, new String[]{originalPath});
            ContentValues values = contentValuesOf(newFile);
            db.insert("inbox_table", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanged(true, newFile.getAbsolutePath());
    }

    private ContentValues contentValuesOf(File file) {
        return contentValuesOf(file, System.currentTimeMillis());
    }

    /**
     * When time is 0 or negative, the time column is left out of the values, so its value comes
     * from the table definition. The callers shown here always pass the current time.
     */
    private ContentValues contentValuesOf(File file, long time) {
        ContentValues values = new ContentValues();
        values.put("path", file.getAbsolutePath());
        // The stored type is FileUtils' numeric file type. selectionArgs must match these values
        // for category queries to find rows.
        values.put("type", FileUtils.getFileType(file));
        values.put("name", file.getName());
        values.put("size", file.length());
        if (time > 0) {
            values.put("time", time);
        }
        return values;
    }

    /**
     * For example, fileType 4 and orderBy 1 query with "type=?", the argument "6" and the order
     * "time DESC". Rows whose files are missing are skipped but stay in the table.
     */
    public ArrayList<File> listFiles2(int fileType, int orderBy) {
        ArrayList<File> files = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String where = typeSelection(fileType);
            String[] args = selectionArgs(fileType);
            String sortOrder = sortOrder(orderBy);
            cursor = db.query("inbox_table", new String[]{"path"}, where, args, null, null, sortOrder);
            if (cursor == null) {
                return files;
            }
            int index = cursor.getColumnIndex("path");
            while (cursor.moveToNext()) {
                String path = cursor.getString(index);
                File file = new File(path);
                if (file.exists()) {
                    files.add(file);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * Counts by walking the cursor rather than using SQL COUNT, because each path is checked on
     * disk. A query failure yields 0.
     */
    public int countFiles(int category) {
        SQLiteDatabase writableDatabase = null;
        Cursor cursor = null;
        int count = 0;
        try {
            writableDatabase = dbHelper.getWritableDatabase();
            String where = typeSelection(category);
            String[] selectArgs = selectionArgs(category);
            cursor = writableDatabase.query("inbox_table", new String[]{"path"}, where, selectArgs, null, null, null);
            if (cursor == null) {
                return count;
            }
            int index = cursor.getColumnIndex("path");
            while (cursor.moveToNext()) {
                String path = cursor.getString(index);
                File file = new File(path);
                if (file.exists()) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Turns a category into the stored type value. Most categories map to the same number, but
     * category 4 maps to type 6, category 6 maps to type 4, and category 7 maps to type 0.
     * Category 0 has no argument, matching the null selection from typeSelection.
     */
    private String[] selectionArgs(int category) {
        switch (category) {
            case 0:
                return null;
            case 1:
                return new String[]{String.valueOf(1)};
            case 2:
                return new String[]{String.valueOf(2)};
            case 3:
                return new String[]{String.valueOf(3)};
            case 4:
                return new String[]{String.valueOf(6)};
            case 5:
                return new String[]{String.valueOf(5)};
            case 6:
                return new String[]{String.valueOf(4)};
            case 7:
                return new String[]{String.valueOf(0)};
        }
        return null;
    }


    /**
     * Scans directories rather than the database. Unknown categories yield an empty list.
     */
    private ArrayList<File> listFilesByType(int category) {
        switch (category) {
            case 0:
                return listAllFiles();
            case 1:
                return listImages();
            case 2:
                return listAudio();
            case 3:
                return listVideos();
            case 4:
                return listDocuments();
            case 5:
                return listZipFiles();
            case 6:
                return listApks();
            case 7:
                return listOtherFiles();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Concatenates the directories in the order images, audio, videos, apks, documents, archives,
     * other. This differs from the category numbering.
     */
    private ArrayList<File> listAllFiles() {
        ArrayList<File> files = new ArrayList<>();
        files.addAll(listImages());
        files.addAll(listAudio());
        files.addAll(listVideos());
        files.addAll(listApks());
        files.addAll(listDocuments());
        files.addAll(listZipFiles());
        files.addAll(listOtherFiles());
        return files;
    }

    private ArrayList<File> listImages() {
        final ArrayList<File> files = new ArrayList<>();
        // The filter collects matches into the list as a side effect and returns false, so
        // listFiles builds no array. Only direct children are visited. If the directory does not
        // exist, the filter never runs and the list stays empty.
        new File(StoragePaths.getInstance().getImagePath()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Keeps only entries whose FileUtils type is 1, the same value that selectionArgs
                // uses for category 1.
                if (FileUtils.getFileType(file) == 1) {
                    files.add(file);
                }
                return false;
            }
        });
        return files;
    }

    private ArrayList<File> listAudio() {
        final ArrayList<File> files = new ArrayList<>();
        new File(StoragePaths.getInstance().getAudioPath()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (FileUtils.getFileType(file) == 2) {
                    files.add(file);
                }
                return false;
            }
        });
        return files;
    }

    private ArrayList<File> listVideos() {
        final ArrayList<File> files = new ArrayList<>();
        new File(StoragePaths.getInstance().getVideoPath()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The video directory keeps type 3, and the other typed scans do the same with
                // their own numbers: apks 4, documents 6, archives 5.
                if (FileUtils.getFileType(file) == 3) {
                    files.add(file);
                }
                return false;
            }
        });
        return files;
    }

    private ArrayList<File> listApks() {
        final ArrayList<File> files = new ArrayList<>();
        new File(StoragePaths.getInstance().getApkPath()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (FileUtils.getFileType(file) == 4) {
                    files.add(file);
                }
                return false;
            }
        });
        return files;
    }

    private ArrayList<File> listDocuments() {
        final ArrayList<File> files = new ArrayList<>();
        new File(StoragePaths.getInstance().getDocPath()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (FileUtils.getFileType(file) == 6) {
                    files.add(file);
                }
                return false;
            }
        });
        return files;
    }

    private ArrayList<File> listZipFiles() {
        final ArrayList<File> files = new ArrayList<>();
        new File(StoragePaths.getInstance().getArchivePath()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (FileUtils.getFileType(file) == 5) {
                    files.add(file);
                }
                return false;
            }
        });
        return files;
    }

    private ArrayList<File> listOtherFiles() {
        final ArrayList<File> files = new ArrayList<>();
        new File(StoragePaths.getInstance().getOtherPath()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Unlike the typed scans, this one accepts every entry in the other directory,
                // including subdirectories, with no type check.
                files.add(file);
                return false;
            }
        });
        return files;
    }

    // SharedPreference转数据库使用
    @Deprecated
    private ArrayList<File> loadLegacyFiles(int category) {
        // A HashSet drops duplicate paths but loses the stored order. Paths whose files no longer
        // exist are dropped as well.
        HashSet<File> files = new HashSet<>();
        String prefKey = prefKey(category);
        try{
            String jsonStr = prefs().getString(prefKey,"");
            JSONArray pathsArray = new JSONArray();
            // An empty or absent value leaves an empty array, so nothing is loaded.
            if(!TextUtils.isEmpty(jsonStr)){
                pathsArray = new JSONArray(jsonStr);
            }
            for (int i=0;i < pathsArray.length();i++) {
                String path = pathsArray.optString(i);
                File file = new File(path);
                if (file.exists()) {
                    files.add(file);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return new ArrayList<>(files);
    }

    /**
     * Only the file's side of the comparison is lowercased; the keyword is used as given. For
     * example, "Song.MP3" matches "song" but not "Song". If the name does not match, audio files
     * are also checked against the artist and album read by DmAudio.
     */
    public static boolean matchesKeyword(File file, String keyword) {
        if (file.getName().toLowerCase(Locale.getDefault()).contains(keyword)) {
            return true;
        } else if (FileUtils.isAudioFile(file)) {
            DmAudio audio = DmAudio.fromFile(file);
            boolean value = (audio.mArtist.toLowerCase(Locale.getDefault()).contains(keyword) || audio.mAlbum.toLowerCase(Locale.getDefault()).contains(keyword));
            return value;
        }
        return false;
    }

    /**
     * Category 0 means no filter. Every other value filters on one type, with the argument
     * supplied by selectionArgs.
     */
    private String typeSelection(int category) {
        if (category == 0) {
            return null;
        } else {
            return "type=?";
        }
    }

    /**
     * An unrecognised sortBy returns null, which leaves the row order up to the database.
     */
    private String sortOrder(int sortBy) {
        switch (sortBy) {
            case 0:
                return "name ASC";
            case 1:
                return "time DESC";
            case 2:
                return "size DESC";
        }
        return null;
    }

    // SharedPreference使用
    @Deprecated
    private String prefKey(int category) {
        switch (category) {
            case 0:
                return "pref_key_all";
            case 1:
                return "pref_key_image";
            case 2:
                return "pref_key_audio";
            case 3:
                return "pref_key_video";
            case 4:
                return "pref_key_document";
            case 5:
                return "pref_key_zip";
            case 6:
                return "pref_key_apk";
            case 7:
                return "pref_key_other";
            default:
                return "pref_key_other";
        }
    }
    /**
     * Reaches the manager through WeakOwnerTask, so getOwner() can return null once the manager
     * has been collected.
     */
    private static class InboxHandler extends WeakOwnerTask<InboxManager> {

        public InboxHandler(InboxManager owner, int time, Looper looper) {
            super(owner, time, looper);
        }

        @Override
        public void onRefresh() {
            InboxManager mgr = getOwner();
            if (isManagerGone(mgr)) {
                return;
            }
            mgr.saveInboxToFile();
        }

        private boolean isManagerGone(InboxManager mgr) {
            return mgr == null;
        }
    }
}
