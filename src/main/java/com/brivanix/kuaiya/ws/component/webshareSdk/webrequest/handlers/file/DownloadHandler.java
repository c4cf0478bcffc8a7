/*
 * Serves a file to the browser only when a send record in table_upload covers it. The requested
 * path is made canonical, every row is read into an UploadItem, and offers and covers compare
 * canonical paths, so "..", links and folder prefixes are resolved before matching. The matching
 * rows then decide the privacy check, with any app row using the app switch and otherwise the
 * file's type. They also decide which rows markFetched sets to has_upload = 1, and
 * ShareStatManager is refreshed only when a row changed. The stream is opened before marking, and
 * the event is raised last.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.webshareSdk.business.stat.ShareStatManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.WebShareDbHelper;
import com.brivanix.kuaiya.ws.component.webshareSdk.db.upload.UploadItem;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.FileEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.privacy.PrivacyManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.HandlerSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * GET /v1/files/download?path=&lt;absolute path&gt;: the browser fetches a file the phone offered
 * it. Only paths of the send records (table_upload: a row's file, one of its listed files, or a
 * file inside a folder it lists) are served, others get 404. A kind of content hidden by the
 * PrivacyManager switches gets 403. Serving marks the matching rows fetched (has_upload = 1) and
 * raises FileEvents download.
 */
public class DownloadHandler implements RequestHandler {
    private static final String PATH = "/v1/files/download";
    private static final String TABLE = "table_upload";

    @Override
    public Response handle(NanoHTTPD.IHTTPSession session) throws Exception {
        if (!HandlerSupport.matches(session, NanoHTTPD.Method.GET, PATH)) {
            return null;
        }
        String path = HandlerSupport.param(session, "path");
        if (TextUtils.isEmpty(path)) {
            return HandlerSupport.text(Response.Status.BAD_REQUEST, "Missing path");
        }
        // The canonical form compares directly with canonical offered paths; a path that climbs
        // out of an offered folder with ".." no longer starts with that folder's prefix.
        File file = new File(path).getCanonicalFile();
        if (!file.isFile()) {
            return HandlerSupport.text(Response.Status.NOT_FOUND, "Not Found");
        }
        SQLiteDatabase db = WebShareDbHelper.getInstance().getWritableDatabase();
        List<Row> rows = matchingRows(db, file);
        // A file that no record offers gets the same 404 as a missing one.
        if (rows.isEmpty()) {
            return HandlerSupport.text(Response.Status.NOT_FOUND, "Not Found");
        }
        if (isHidden(file, rows)) {
            return HandlerSupport.text(Response.Status.FORBIDDEN, "Hidden by the phone's privacy settings");
        }
        // The stream is opened before the rows are marked, so a file that cannot be opened throws
        // before anything is recorded.
        Response response = HandlerSupport.attachment(file, file.getName(), new FileInputStream(file));
        markFetched(db, rows);
        FileEvents.getEvent().notifyDownload(file.getAbsolutePath());
        return response;
    }

    /** A table_upload row that offers the file. */
    private static final class Row {
        final long id;
        final boolean app;
        final boolean fetched;

        Row(long id, boolean app, boolean fetched) {
            this.id = id;
            this.app = app;
            this.fetched = fetched;
        }
    }

    private static List<Row> matchingRows(SQLiteDatabase db, File file) {
        List<Row> rows = new ArrayList<>();
        // The whole table is read and filtered here because a folder row covers files whose paths
        // are not stored, so the cost grows with the number of records.
        Cursor cursor = db.query(TABLE, new String[]{"_id", "type", "upload_pos", "path", "path_list", "has_upload"},
                null, null, null, null, null);
        if (cursor == null) {
            return rows;
        }
        try {
            while (cursor.moveToNext()) {
                int uploadPos = cursor.getInt(2);
                // Only the fields offers() reads; title and time do not matter here.
                UploadItem item = new UploadItem(null, cursor.getInt(1), uploadPos, cursor.getString(3),
                        cursor.getString(4), 0, cursor.getInt(5));
                if (offers(item, file)) {
                    // app is true only for upload_pos 5, the same value that makes offers try
                    // AppInfo.resolvePath.
                    rows.add(new Row(cursor.getLong(0), uploadPos == 5, item.isUploaded()));
                }
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The row names the file itself, or a folder the file is inside. */
    private static boolean offers(UploadItem item, File file) {
        List<String> paths = new ArrayList<>();
        if (!TextUtils.isEmpty(item.path)) {
            paths.add(item.path);
        }
        if (!TextUtils.isEmpty(item.pathList)) {
            // A row may carry both its own path and a list; every non-blank entry is tried.
            paths.addAll(item.getPaths());
        }
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            if (covers(path, file)) {
                return true;
            }
            // App records may hold a path the app has since moved from (or a package name).
            if (item.uploadPos == 5 && covers(AppInfo.resolvePath(path), file)) {
                return true;
            }
        }
        return false;
    }

    private static boolean covers(String offeredPath, File file) {
        try {
            File offered = new File(offeredPath).getCanonicalFile();
            if (offered.equals(file)) {
                return true;
            }
            // The separator is appended so that folder /a/b does not cover /a/bc/x, while
            // /a/b/c.jpg starts with "/a/b/" and matches.
            return offered.isDirectory() && file.getPath().startsWith(offered.getPath() + File.separator);
        } catch (IOException e) {
            // An offered path that cannot be made canonical matches nothing.
            return false;
        }
    }

    /** PrivacyManager hides images, videos, audio, apps (and apks), and every other file. */
    private static boolean isHidden(File file, List<Row> rows) {
        PrivacyManager privacy = PrivacyManager.getInstance();
        for (Row row : rows) {
            // One app row among the matches decides by the app switch alone, whatever the file's
            // own type.
            if (row.app) {
                return privacy.isAppPrivacyEnabled();
            }
        }
        // Type 1 goes to the image switch, 2 to audio, 3 to video and 4 to app; any other code
        // goes to the file switch.
        switch (FileUtils.getFileType(file)) {
            case 1:
                return privacy.isImagePrivacyEnabled();
            case 2:
                return privacy.isAudioPrivacyEnabled();
            case 3:
                return privacy.isVideoPrivacyEnabled();
            case 4:
                return privacy.isAppPrivacyEnabled();
            default:
                return privacy.isFilePrivacyEnabled();
        }
    }

    private static void markFetched(SQLiteDatabase db, List<Row> rows) {
        boolean changed = false;
        ContentValues values = new ContentValues(1);
        values.put("has_upload", 1);
        for (Row row : rows) {
            // Rows already fetched are skipped, so a repeat download runs no update and no
            // refresh.
            if (!row.fetched) {
                // |= keeps changed true once any update has touched a row.
                changed |= db.update(TABLE, values, "_id=?", new String[]{String.valueOf(row.id)}) > 0;
            }
        }
        if (changed) {
            ShareStatManager.getInstance().refresh();
        }
    }
}
