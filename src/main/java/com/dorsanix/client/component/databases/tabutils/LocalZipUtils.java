/*
 * Records each downloaded package zip that is still to be unzipped as a row of local_zip, through
 * the shared database from DBHelper.db().
 */
package com.dorsanix.client.component.databases.tabutils;

import android.content.ContentValues;

import com.dorsanix.client.component.databases.DBHelper;
import com.dorsanix.client.component.databases.bean.LocalZipEntity;

/**
 * 已下载未解压的 H5 包表 local_zip。
 */
public class LocalZipUtils {
    private static final LocalZipUtils INSTANCE = new LocalZipUtils();

    public static LocalZipUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Each call adds a new row with a fresh autoincrement id, so inserting the same path twice
     * leaves two rows.
     */
    public void insert(LocalZipEntity entity) {
        ContentValues values = new ContentValues();
        values.put("path", entity.path);
        values.put("software_id", entity.software_id);
        values.put("version", entity.version);
        values.put("json", entity.json);
        DBHelper.db().insert("local_zip", null, values);
    }
}
