/*
 * Keeps one version row per software_id in web_version. insertOrUpdate writes a row, overwriting
 * any row with the same id, and queryAllDevices reads every row back as a WebVersionEntity.
 */
package com.dorsanix.client.component.databases.tabutils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsanix.client.component.databases.DBHelper;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地 H5 包版本表 web_version, 每个 software_id 一行 (解压成功的版本)。
 */
public class WebVersionUtils {
    private static final WebVersionUtils INSTANCE = new WebVersionUtils();

    public static WebVersionUtils getInstance() {
        return INSTANCE;
    }

    public void insertOrUpdate(WebVersionEntity entity) {
        ContentValues values = new ContentValues();
        values.put("software_id", entity.software_id);
        values.put("version", entity.version);
        // The boolean is stored as 1 or 0, which matches the == 1 test in queryAllDevices.
        values.put("is_downloaded", entity.is_downloaded);
        // CONFLICT_REPLACE on the software_id primary key replaces the existing row, so a second
        // write for the same id overwrites version and is_downloaded instead of failing.
        DBHelper.db().insertWithOnConflict("web_version", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<WebVersionEntity> queryAllDevices() {
        List<WebVersionEntity> list = new ArrayList<>();
        try (Cursor cursor = DBHelper.db().query("web_version", null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                WebVersionEntity entity = new WebVersionEntity();
                // Columns are read by position. The null projection returns them in table order:
                // software_id, version, is_downloaded.
                entity.software_id = cursor.getString(0);
                entity.version = cursor.getString(1);
                entity.is_downloaded = cursor.getInt(2) == 1;
                list.add(entity);
            }
        }
        return list;
    }
}
