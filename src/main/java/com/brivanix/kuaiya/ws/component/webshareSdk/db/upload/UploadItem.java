/*
 * In-memory form of a table_upload row; toContentValues turns it back into column values. Paths
 * are held either as one string in path or as a JSON array string in pathList. getPaths, getFile
 * and getDisplayName decode them according to type and uploadPos. For types 0 and 1, entries with
 * uploadPos 5 go through AppInfo.resolvePath before use. equals and hashCode both use type, path,
 * pathList and time, leaving out title, uploadPos and hasUpload.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.db.upload;

import android.content.ContentValues;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.AppResources;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UploadItem {

    public String title;
    public int type;
    public int uploadPos;
    public String path;
    /**
     * A JSON array string of paths, or an empty string; the constructors never leave it null.
     */
    public String pathList;
    public long time;
    public int hasUpload;

    /**
     * Delegates first so every other field goes through the null-normalising constructor. It then
     * stores the files' absolute paths as a JSON array string; a null list gives an empty string.
     */
    public UploadItem(String title, int type, int uploadPos, String path, ArrayList<File> pathList, long time, int hasUpload) {
        this(title, type, uploadPos, path, "", time, hasUpload);

        if (pathList != null) {
            JSONArray pathArray = new JSONArray();
            for (File file : pathList) {
                pathArray.put(file.getAbsolutePath());
            }

            this.pathList = pathArray.toString();
        } else {
            this.pathList = "";
        }
    }

    /**
     * A null path or pathList becomes an empty string, which lets equals call equals on both
     * without a null check.
     */
    public UploadItem(String title, int type, int uploadPos, String path, String pathList, long time, int hasUpload) {
        this.title = title;
        this.type = type;
        this.uploadPos = uploadPos;
        if (path != null) {
            this.path = path;
        } else {
            this.path = "";
        }
        if (pathList != null) {
            this.pathList = pathList;
        } else {
            this.pathList = "";
        }
        this.time = time;
        this.hasUpload = hasUpload;
    }

    /**
     * An empty or malformed pathList makes the JSONArray constructor throw, and the catch returns
     * an empty list instead.
     */
    public ArrayList<String> getPaths() {
        try {
            JSONArray pathArray = new JSONArray(pathList);
            ArrayList<String> paths = new ArrayList<>(pathArray.length());
            for (int i = 0; i < pathArray.length(); i++) {
                String path = pathArray.optString(i);
                paths.add(path);
            }

            return paths;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Type 0 uses path directly; types 1 to 3 pick the first listed path that exists on disk.
     * Returns null for any other type or when pathList does not parse.
     */
    public File getFile() {
        if (type == 0) {
            if (uploadPos == 5) {
                return new File(AppInfo.resolvePath(path));
            } else {
                return new File(path);
            }
        } else if (type == 1) {
            try {
                String string = null;

                JSONArray pathArray = new JSONArray(pathList);
                for (int i = 0, len = pathArray.length(); i < len; i++) {
                    if (uploadPos == 5) {
                        string = AppInfo.resolvePath(pathArray.optString(i));
                        if (new File(string).exists()) {
                            break;
                        } else {
                            string = null;
                        }
                    } else {
                        string = pathArray.optString(i);
                        if (new File(string).exists()) {
                            break;
                        } else {
                            string = null;
                        }
                    }
                }

                // When no listed path exists, the first entry is used. For an empty array,
                // getString(0) throws, the catch runs and the method returns null.
                if (string == null) {
                    if (uploadPos == 5) {
                        return new File(AppInfo.resolvePath(pathArray.getString(0)));
                    } else {
                        return new File(pathArray.getString(0));
                    }
                } else {
                    return new File(string);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 2 || type == 3) {
            try {
                String string = null;

                // Unlike type 1, string is not reset on a miss. If no path exists the last entry
                // is returned, and for an empty array optString(0) gives an empty string.
                JSONArray pathArray = new JSONArray(pathList);
                for (int i = 0, len = pathArray.length(); i < len; i++) {
                    string = pathArray.optString(i);
                    if (new File(string).exists()) {
                        break;
                    }
                }

                if (string == null) {
                    string = pathArray.optString(0);
                }

                return new File(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Types 0 and 2 prefer title and fall back to the file name, and type 3 returns title as is.
     * Type 1 formats a count string, and any other type gives an empty string.
     */
    public String getDisplayName() {
        if (type == 0) {
            if (TextUtils.isEmpty(title)) {
                if (uploadPos == 5) {
                    return AppInfo.getDisplayName(AppInfo.resolvePath(path));
                } else {
                    return new File(path).getName();
                }
            } else {
                return title;
            }
        } else if (type == 1) {
            // uploadPos picks the format resource; values outside 0 to 8 share the one used for 0.
            int stringId;
            switch (uploadPos) {
                case 0:
                    stringId = AppResources.StringRes.comm_filenum_file;
                    break;
                case 1:
                    stringId = AppResources.StringRes.comm_filenum_image;
                    break;
                case 2:
                    stringId = AppResources.StringRes.comm_filenum_audio;
                    break;
                case 3:
                    stringId = AppResources.StringRes.comm_filenum_video;
                    break;
                case 4:
                    stringId = AppResources.StringRes.comm_filenum_document;
                    break;
                case 5:
                    stringId = AppResources.StringRes.comm_filenum_app;
                    break;
                case 6:
                    stringId = AppResources.StringRes.comm_filenum_apk;
                    break;
                case 7:
                    stringId = AppResources.StringRes.comm_filenum_zip;
                    break;
                case 8:
                    stringId = AppResources.StringRes.comm_filenum_bigfile;
                    break;
                default:
                    stringId = AppResources.StringRes.comm_filenum_file;
                    break;
            }

            // The count is the number of entries in pathList, so three paths format the chosen
            // string with 3. An unparsable pathList formats it with 0.
            try {
                JSONArray pathArray = new JSONArray(pathList);
                int len = pathArray.length();

                return String.format(ResourcesUtil.getString(stringId), len);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return String.format(ResourcesUtil.getString(stringId), 0);
        } else if (type == 2) {
            if (TextUtils.isEmpty(title)) {
                return new File(path).getName();
            } else {
                return title;
            }
        } else if (type == 3) {
            return title;
        }
        return "";
    }

    /**
     * Only exactly 1 counts as uploaded.
     */
    public boolean isUploaded() {
        return hasUpload == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares exact classes, so an instance of a subclass never equals an UploadItem.
        if (o != null && o.getClass() == this.getClass()) {
            UploadItem other = (UploadItem) o;

            if (type == other.type
                    && path.equals(other.path)
                    && pathList.equals(other.pathList)
                    && time == other.time) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Concatenates the same fields equals compares. For example, type 1, path "", pathList "[]"
     * and time 5 hash the string "1[]5".
     */
    @Override
    public int hashCode() {
        String s = String.valueOf(type);
        if (path != null) {
            s = s.concat(path);
        }

        if (pathList != null) {
            s = s.concat(pathList);
        }

        s = s.concat(String.valueOf(time));

        return s.hashCode();
    }

    /**
     * Keys match the table_upload columns. _id is not included, so on insert the database assigns
     * it.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("type", type);
        cv.put("upload_pos", uploadPos);
        cv.put("path", path);
        cv.put("path_list", pathList);
        cv.put("time", time);
        cv.put("has_upload", hasUpload);
        return cv;
    }

}
