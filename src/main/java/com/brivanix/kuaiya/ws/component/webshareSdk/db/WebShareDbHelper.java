/*
 * A lazy singleton SQLiteOpenHelper for webshare.db, built from the Application held by
 * WebShareSdk. WebShareSdk.start2 must therefore have run before the first getInstance call. It
 * defines inbox_table and table_upload, and it migrates version 1 databases by adding
 * table_upload.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivanix.kuaiya.ws.component.webshareSdk.WebShareSdk;

public class WebShareDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "a";

    private static WebShareDbHelper instance = null;
    private static final int VERSION = 2;

    public static WebShareDbHelper getInstance() {
        if (instance == null) {
            synchronized (WebShareDbHelper.class) {
                if (instance == null) {
                    instance = new WebShareDbHelper(WebShareSdk.getInstance().getApplication());
                }
            }
        }

        return instance;
    }

    private WebShareDbHelper(Context context) {
        super(context, "webshare.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In inbox_table, path is the primary key, so each path appears at most once; _id is an
        // ordinary column there.
        String CREATE_TABLE_INBOX_STATEMENT = "CREATE TABLE IF NOT EXISTS inbox_table (_id integer, path text PRIMARY KEY, type integer, name text, size long, time long)";
        String CREATE_TABLE_UPLOAD_STATEMENT = "CREATE TABLE IF NOT EXISTS table_upload ( _id integer PRIMARY KEY AUTOINCREMENT, title text, type integer, upload_pos integer, path text, path_list text, time long, has_upload integer)";
        db.execSQL(CREATE_TABLE_INBOX_STATEMENT);
        db.execSQL(CREATE_TABLE_UPLOAD_STATEMENT);
    }

    /**
     * Only the step from 1 to 2 is handled. The table is created without title and the column is
     * added afterwards, so it ends up with the same columns as onCreate, with title last. A
     * SQLException is only logged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            try {
                String CREATE_TABLE_UPLOAD_STATEMENT = "CREATE TABLE IF NOT EXISTS table_upload ( _id integer PRIMARY KEY AUTOINCREMENT, type integer, upload_pos integer, path text, path_list text, time long, has_upload integer)";
                db.execSQL(CREATE_TABLE_UPLOAD_STATEMENT);

                String ADD_COLUMN_TITLE = "ALTER TABLE table_upload ADD title text ";
                db.execSQL(ADD_COLUMN_TITLE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
