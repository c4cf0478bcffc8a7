/*
 * Keeps a running count of sent files per category in a private SharedPreferences file, behind a
 * lazily created singleton. start and refresh run a one-time backfill over UploadManager's
 * records. It counts nothing while any record is unfinished, and after a full pass it sets a
 * stored flag so it never runs again. Every count goes through addCount, which raises one category
 * counter and also a separate "new added" counter that callers read and reset. Categories are
 * indexes 0 to 7: keyFor turns them into preference keys, getColor into chart colors, and
 * categoryOf derives one from a file's type.
 */
package com.brivanix.kuaiya.web.ui.useRecord.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.upload.UploadItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 发送文件统计数据类
 */
public class FileUseRecord {

    private static FileUseRecord instance;
    /**
     * Held weakly, so getPrefs reopens the preferences whenever the reference is unset or has been
     * cleared.
     */
    private WeakReference<SharedPreferences> prefsRef;

    private final String prefName = "pref_name_send"; // 发送文件的统计
    private final String keyFolderNum = "pref_key_num_folder";
    private final String keyImageNum = "pref_key_num_image";
    private final String keyAudioNum = "pref_key_num_audio";
    private final String keyVideoNum = "pref_key_num_video";
    private final String keyDocumentNum = "pref_key_num_document";
    private final String keyAppNum = "pref_key_num_app";
    private final String keyApkNum = "pref_key_num_apk";
    private final String keyZipNum = "pref_key_num_zip";

    private final String keyNewAddedNum = "pref_key_send_new_added_num"; // 最新增加的
    /**
     * Stored flag that makes the backfill in countSentFiles run only once for as long as this
     * preference file survives.
     */
    private final String keyHasCalculated = "pref_key_has_calculate_num";



    public FileUseRecord() {

    }


    public static FileUseRecord getInstance() {
        if (instance == null) {
            synchronized (FileUseRecord.class) {
                if (instance == null) {
                    instance = new FileUseRecord();
                }
            }
        }
        return instance;
    }


    public void start() {
        refresh();
    }


    public void refresh() {
        countSentFiles();
    }


    /**
     * Opens the file through ActivityHolder's context, so that context must exist before any count
     * is read or written.
     */
    private SharedPreferences getPrefs() {
        if (prefsRef == null || prefsRef.get() == null) {
            SharedPreferences prefs = ActivityHolder.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
            prefsRef = new WeakReference<>(prefs);
        }
        return prefsRef.get();
    }


    /**
     * 计算已发送文件相关数量
     */
    private void countSentFiles() {
        if (isCalculated()) {
            return ;
        }
        UploadManager manager = UploadManager.getInstance();
        List<UploadItem> list = manager.getRecords();
        // One unfinished upload stops the whole scan before anything is counted and without
        // setting the flag, so the next refresh tries again.
        for (UploadItem item : list) {
            if (!item.isUploaded()) { // 存在未完成的记录时不统计
                return;
            }
        }
        for (UploadItem item : list) {
            // Returns without marking, so the next refresh scans the whole list again from the
            // start. The check above ensures nothing has been counted yet in that case.
            if (!item.isUploaded()) { // 遇到未完成的记录时停止统计，不标记为已统计
                return;
            }
            // Type 0 is a single path. An item with uploadPos 5 counts as one app (index 4); any
            // other item goes to the category of its file.
            if (item.type == 0) {
                if (item.uploadPos == 5) { // 应用
                    addCount(4, 1);
                } else {
                    addCount(categoryOf(new File(item.path)), 1);
                }
            } else if (item.type == 2) {
                // Type 2 adds whatever FileUtils.countFiles returns for the path, with argument 1,
                // to index 0.
                int count = FileUtils.countFiles(new File(item.path), 1);
                addCount(0, count);
            } else if (item.type == 1) { // 路径列表为 JSON 数组
                try {
                    List<File> fileList = new ArrayList<>();
                    JSONArray arr = new JSONArray(item.pathList);
                    for (int i = 0; i < arr.length(); i++) {
                        String path = arr.getString(i);
                        // Paths in an item with uploadPos 5 go through AppInfo.resolvePath before
                        // becoming files.
                        if (item.uploadPos == 5) {
                            fileList.add(new File(AppInfo.resolvePath(path)));
                        } else {
                            fileList.add(new File(path));
                        }
                    }
                    boolean isAppList = item.uploadPos == 5;
                    int num = fileList.size();
                    if (isAppList) {
                        addCount(4, num);
                    } else {
                        if (item.uploadPos != 0) { // 按第一个文件的类别统计全部文件
                            // For example, three paths whose first is a picture give addCount(0,
                            // 3), whatever the other two are.
                            addCount(categoryOf(fileList.get(0)), num);
                        } else { // 逐个文件按各自类别统计
                            for (File f : fileList) {
                                addCount(categoryOf(f), 1);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        markCalculated();
    }


    private boolean isCalculated() {
        return getPrefs().getBoolean(keyHasCalculated, false);
    }

    private void markCalculated() {
        PrefsUtils.put(getPrefs(), keyHasCalculated, true);
    }


    /**
     * Adds indexes 0 to 7, the same range that keyFor maps to the eight category keys.
     */
    public int getTotalCount() {
        return 0 + getCount(0) + getCount(1)
                + getCount(2) + getCount(3)
                + getCount(4) + getCount(5)
                + getCount(6) + getCount(7);
    }

    public int getCount(int sendType) {
        String key = keyFor(sendType);
        return getCountByKey(key);
    }

    private int getCountByKey(String key) {
        return getPrefs().getInt(key, 0);
    }


    /**
     * Reads, adds and writes back in separate steps. For example, with the zip count at 2,
     * addCount(6, 3) stores 5. The new-added counter rises by one per call, not by count.
     */
    public void addCount(int sendType, int count) {
        String key = keyFor(sendType);
        int num = getCountByKey(key);
        PrefsUtils.put(getPrefs(), key, num + count);

        // 增加文件数量
        incrementNewAdded();
    }


    /**
     * Maps FileUtils file types to category indexes. For example, type 3 gives 2 (video) and type
     * 5 gives 6 (zip); types with no case, including 6, fall to 3. No type maps to 4, which only
     * the app branches in countSentFiles set.
     */
    public static int categoryOf(File file) {
        int category = 3; // 未匹配的归为文档
        int type = FileUtils.getFileType(file);
        switch (type) {
            case 1: // 图片
                category = 0;
                break;

            case 2: // 音频
                category = 1;
                break;

            case 3: // 视频
                category = 2;
                break;

            case 4: // 安装包
                category = 5;
                break;

            case 5: // 压缩包
                category = 6;
                break;

            case 7: // 文件夹
                category = 7;
                break;

            default:
                break;
        }
        return category;
    }





    /**
     * 新增数量加一
     */
    private void incrementNewAdded() {
        int num = getNewAddedCount();
        PrefsUtils.put(getPrefs(), keyNewAddedNum, num + 1);
    }

    public int getNewAddedCount() {
        return getPrefs().getInt(keyNewAddedNum, 0);
    }

    /**
     * Resets only the new-added counter; the per-category totals stay as they are.
     */
    public void clearNewAdded() {
        PrefsUtils.put(getPrefs(), keyNewAddedNum, 0);
    }


    /**
     * Index 3 and any index not listed get the document color.
     */
    public int getColor(int key) {
        int id = R.color.piechart_document;
        if (key == 0) { // 图片
            id = R.color.piechart_image;

        } else if (key == 1) { // 音频
            id = R.color.piechart_audio;

        } else if (key == 2) { // 视频
            id = R.color.piechart_video;

        }  else if (key == 4) { // 应用
            id = R.color.piechart_app;

        }  else if (key == 5) { // 安装包
            id = R.color.piechart_apk;

        }  else if (key == 6) { // 压缩包
            id = R.color.piechart_zip;

        }  else if (key == 7) { // 文件夹
            id = R.color.piechart_folder;
        }
        return ResourcesUtil.getColor(id);
    }


    /**
     * Index 7 and every index outside 0 to 6 share the folder key, so they add up on the same
     * counter.
     */
    private String keyFor(int index) {
        String key;
        switch (index) {
            case 0:
                key = keyImageNum;
                break;

            case 1:
                key = keyAudioNum;
                break;

            case 2:
                key = keyVideoNum;
                break;

            case 3:
                key = keyDocumentNum;
                break;

            case 4:
                key = keyAppNum;
                break;

            case 5:
                key = keyApkNum;
                break;

            case 6:
                key = keyZipNum;
                break;

            default:
                key = keyFolderNum;
                break;

        }
        return key;
    }



}
