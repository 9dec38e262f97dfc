/*
 * Opens the app's one SQLite database, dorsanix.db at schema version 1, and creates its five
 * tables when the file is new. The table utilities reach it only through the static db(), which
 * returns the writable database of the current helper.
 */
package com.dorsanix.client.component.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorsanix.client.component.DorsanixCloudApplication;

/**
 * 本地数据库: 日志、H5 包版本、待解压的 zip、门户产品及其 H5 包。
 */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper helper;
    private final Context context;

    private DBHelper(Context context) {
        super(context, "dorsanix.db", null, 1);
        this.context = context;
    }

    /** 当前应用的可写库 */
    public static synchronized SQLiteDatabase db() {
        Context context = DorsanixCloudApplication.getApplicationsContext();
        // Rebuilds the helper when the application context differs from the one it was opened
        // with, closing the old helper first so its connection does not stay open.
        if (helper == null || helper.context != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new DBHelper(context);
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE log (id INTEGER PRIMARY KEY AUTOINCREMENT, from_type TEXT, time INTEGER, args TEXT, operation TEXT)");
        db.execSQL("CREATE TABLE web_version (software_id TEXT PRIMARY KEY, version TEXT, is_downloaded INTEGER)");
        db.execSQL("CREATE TABLE local_zip (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, software_id TEXT, version TEXT, json TEXT)");
        db.execSQL("CREATE TABLE product (id TEXT PRIMARY KEY, data TEXT, sort INTEGER)");
        db.execSQL("CREATE TABLE product_package (product_id TEXT, software_id TEXT, json TEXT, deleted INTEGER,"
                + " PRIMARY KEY (product_id, software_id))");
    }

    /**
     * Does nothing. onCreate runs only for a new file, so a changed table layout in onCreate does
     * not reach an existing install unless the version passed to super rises and this method acts
     * on it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
