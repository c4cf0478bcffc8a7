/*
 * Backs the "media" authority with one in-memory SQLite table that holds the columns the app's
 * finders read, filled by add. query maps the uri's kind to a media_type filter and passes the
 * app's own projection, selection and sort order to SQLite. Every install replaces the static
 * database, so each install starts from an empty index.
 */
package com.brivanix.kuaiya.web;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test host part: the device's media index ("media" provider), which Robolectric does not have.
 * The app's finders query it with their own selections; this answers them from an in-memory
 * table of the files a test registers, so the app's SQL runs as written.
 */
public class TestMediaStore extends ContentProvider {

    /**
     * Static so that the static add can reach the instance Robolectric creates; it is set in
     * onCreate.
     */
    private static SQLiteDatabase db;

    /** Registers the provider under the "media" authority with an empty index. */
    public static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(TestMediaStore.class).create(info);
    }

    /** Indexes a file that the test wrote, as the media scanner would. */
    public static void add(File file) {
        String name = file.getName().toLowerCase();
        // The type is chosen by the lower-cased extension matched against the whole name: "A.JPG"
        // gives 1, "song.mp3" 2, "clip.mp4" 3, and "report.pdf" or "tool.apk" 0, which none of
        // query's kind filters match.
        int type = name.matches(".*\\.(jpg|jpeg|png|gif)") ? 1 : name.endsWith(".mp3") ? 2
                : name.matches(".*\\.(mp4|avi|flv|rm|rmvb)") ? 3 : 0;
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("title", name);
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("media_type", type);
        values.put("is_music", type == 2 ? 1 : 0);
        values.put("duration", type == 2 || type == 3 ? 60000 : 0);
        db.insert("files", null, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so nothing stays on disk between runs.
        db = SQLiteDatabase.create(null);
        // The artist and album columns have defaults, so rows from add still answer queries that
        // select those columns.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, title TEXT,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, media_type INTEGER,"
                + " is_music INTEGER, duration INTEGER DEFAULT 0, artist TEXT DEFAULT '<unknown>',"
                + " artist_id INTEGER DEFAULT 1, album TEXT DEFAULT '<unknown>', album_id INTEGER DEFAULT 1,"
                + " _display_name TEXT, mime_type TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "file";
        String media = kind.equals("images") ? "media_type = 1" : kind.equals("audio") ? "media_type = 2"
                : kind.equals("video") ? "media_type = 3" : null;
        String where = media == null ? selection
                : selection == null || selection.isEmpty() ? media : media + " AND (" + selection + ")";
        return db.query("files", projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes from the whole table whatever the uri's kind, while insert and update leave the
        // index unchanged.
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
