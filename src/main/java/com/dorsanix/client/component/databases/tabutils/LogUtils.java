/*
 * Stores usage log rows and hands them back in insertion order. A caller reads them with queryAll
 * and later passes that list to delete, which removes only rows up to the last one read, so
 * logging may go on in between.
 */
package com.dorsanix.client.component.databases.tabutils;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorsanix.client.component.databases.DBHelper;
import com.dorsanix.client.component.databases.bean.LogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地操作日志表 log。
 */
public class LogUtils {
    private static final LogUtils INSTANCE = new LogUtils();

    public static LogUtils getInstance() {
        return INSTANCE;
    }

    public void insert(LogEntity entity) {
        ContentValues values = new ContentValues();
        values.put("from_type", entity.fromType);
        values.put("time", entity.time);
        values.put("args", entity.args);
        values.put("operation", entity.operation);
        DBHelper.db().insert("log", null, values);
    }

    /** 全部日志, 按 id 升序 */
    public List<LogEntity> queryAll() {
        List<LogEntity> list = new ArrayList<>();
        // Ordering by the autoincrement id keeps insertion order and puts the largest id at the
        // end of the list, which delete relies on.
        try (Cursor c = DBHelper.db().rawQuery("SELECT id, from_type, time, args, operation FROM log ORDER BY id", null)) {
            while (c.moveToNext()) {
                LogEntity entity = new LogEntity();
                entity.id = c.getLong(0);
                entity.fromType = c.getString(1);
                entity.time = c.getLong(2);
                entity.args = c.getString(3);
                entity.operation = c.getString(4);
                list.add(entity);
            }
        }
        return list;
    }

    /** 删掉 queryAll 取出的这些 (id 不大于其中最后一条的) */
    public void delete(List<LogEntity> logs) {
        // Example: if queryAll returned ids 3, 4 and 7 and rows 8 and 9 were added since, this
        // removes ids up to 7 and keeps 8 and 9. An empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        DBHelper.db().delete("log", "id <= ?", new String[]{String.valueOf(logs.get(logs.size() - 1).id)});
    }
}
