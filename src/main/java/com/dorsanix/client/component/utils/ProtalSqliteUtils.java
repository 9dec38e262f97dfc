/*
 * Keeps the portal's local product list and each product's H5 package rows in the database from
 * DBHelper.db(). Products are upserted by id: data is updated first, and a row is inserted at the
 * end of the sort order only when no row matched. Reads in sort order therefore list products in
 * the order they were first added. Package rows follow a mark-and-restore order: setStatueDelete
 * flags every row of a product, then insertOrUpdate rewrites each package still present with
 * deleted 0, so the rest stay flagged.
 */
package com.dorsanix.client.component.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.bean.portal.LocalProductBean;
import com.dorsanix.client.component.databases.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 门户本地产品表 product (按 sort 排序, data 为产品参数 JSON) 和产品的 H5 包表 product_package。
 */
public class ProtalSqliteUtils {
    private static final ProtalSqliteUtils INSTANCE = new ProtalSqliteUtils();
    private static final String PRODUCT = "product";
    private static final String BY_ID = "id=?";

    public static ProtalSqliteUtils getInstance() {
        return INSTANCE;
    }

    /** 已有则更新数据, 否则加在末尾 */
    public boolean addProducts(String id, String data) {
        SQLiteDatabase db = DBHelper.db();
        ContentValues values = new ContentValues();
        values.put("data", data);
        // update returns the number of rows changed, so more than zero means the id already
        // exists; only data is rewritten, and the product keeps its old place in the order.
        if (db.update(PRODUCT, values, BY_ID, new String[]{id}) > 0) {
            return true;
        }
        values.put("id", id);
        // The current row count becomes the new sort value, so with three rows the new product
        // gets 3 and sorts last.
        values.put("sort", DatabaseUtils.queryNumEntries(db, PRODUCT));
        // SQLite insert returns -1 on failure, which becomes false here.
        return db.insert(PRODUCT, null, values) != -1;
    }

    public boolean deleteProducts(String id) {
        return DBHelper.db().delete(PRODUCT, BY_ID, new String[]{id}) > 0;
    }

    public List<LocalProductBean> getLocalProducts() {
        List<LocalProductBean> list = new ArrayList<>();
        // Only the data column is read, so each bean comes back with just its JSON filled in;
        // try-with-resources closes the cursor even if reading throws.
        try (Cursor cursor = DBHelper.db().query(PRODUCT, new String[]{"data"}, null, null, null, null, "sort")) {
            while (cursor.moveToNext()) {
                list.add(product(cursor));
            }
        }
        return list;
    }

    public LocalProductBean getLocalProductsById(String id) {
        try (Cursor cursor = DBHelper.db().query(PRODUCT, new String[]{"data"}, BY_ID, new String[]{id}, null, null, null)) {
            // moveToFirst is false when no row has this id, giving null.
            return cursor.moveToFirst() ? product(cursor) : null;
        }
    }

    private static LocalProductBean product(Cursor cursor) {
        LocalProductBean bean = new LocalProductBean();
        bean.data = cursor.getString(0);
        return bean;
    }

    public void clearLocalProducts() {
        DBHelper.db().delete(PRODUCT, null, null);
    }

    /** 按列表顺序写入 */
    public void insertLocalProducts(List<PortalH5ToAppBean.ArgsBean> list) {
        // Each item goes through addProducts, so ids already stored keep their position and only
        // new ones are appended in list order; clearLocalProducts first to get exactly the list's
        // order.
        for (PortalH5ToAppBean.ArgsBean args : list) {
            addProducts(args.getId(), GsonUtils.getInstance().toJson(args));
        }
    }

    /** 产品的 H5 包先全部标记删除, 再由 insertOrUpdate 逐个恢复 */
    public void setStatueDelete(String productId) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        DBHelper.db().update("product_package", values, "product_id=?", new String[]{productId});
    }

    public void insertOrUpdate(String productId, PlistPackageBean bean) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("software_id", bean.getSoftware_id());
        values.put("json", GsonUtils.getInstance().toJson(bean));
        values.put("deleted", 0);
        // With CONFLICT_REPLACE, a row that conflicts on a unique constraint of the table is
        // deleted and this one written in its place, with deleted reset to 0.
        DBHelper.db().insertWithOnConflict("product_package", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
