/*
 * Wraps the app's private SharedPreferences file "dorsanix". put chooses the editor method from
 * the value's runtime type, and get chooses the getter from the default's type. A read must
 * therefore pass a default of the same type the value was written with, or SharedPreferences
 * throws ClassCastException. putObject and getObject pair a JSON value with its class name.
 * clearH5Cache walks every stored key to find the per-product cache lists.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.dorsanix.client.component.DorsanixCloudApplication;

import java.util.List;
import java.util.Objects;

/**
 * SharedPreferences 存取; 值按写入时的类型取回 (String/boolean/int/long)。
 * H5 缓存: "h5Cache-<产品id>" 存该产品缓存项名称的 JSON 数组, 每项存在 "<产品id>-<名称>" 下。
 */
public class SpUtils {
    private static final String H5_CACHE = "h5Cache-";
    private static final String CLASS = ".class";

    private static SharedPreferences sp() {
        return DorsanixCloudApplication.getApplicationsContext().getSharedPreferences("dorsanix", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString, for example a Double 1.5 as "1.5", which
            // must then be read with a String default; null removes the key.
            editor.putString(key, Objects.toString(value, null));
        }
        // apply saves in memory at once and writes to disk in the background.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default also ends up here and comes back as null for a missing key.
        return sp.getString(key, (String) defaultValue);
    }

    /** 对象以 JSON 保存, 连同类名, getObject 据此还原 */
    public static void putObject(String key, Object value) {
        // Both keys are written in one editor, so a single apply saves them together.
        sp().edit().putString(key, GsonUtils.getInstance().toJson(value))
                .putString(key + CLASS, value.getClass().getName()).apply();
    }

    public static Object getObject(String key) {
        String json = sp().getString(key, null);
        String className = sp().getString(key + CLASS, null);
        // If either the JSON or the class name is missing, nothing is rebuilt.
        if (json == null || className == null) {
            return null;
        }
        try {
            return GsonUtils.getInstance().fromJson(json, Class.forName(className));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** 清除所有产品的 H5 缓存项和名称列表 */
    public static void clearH5Cache() {
        for (String key : sp().getAll().keySet()) {
            if (key.startsWith(H5_CACHE)) {
                // For the key "h5Cache-7", the product id is "7" and its items live under
                // "7-<name>".
                String productId = key.substring(H5_CACHE.length());
                List<String> names = JSON.parseArray((String) get(key, ""), String.class);
                // A null list skips straight to removing the list key itself.
                if (names != null) {
                    for (String name : names) {
                        clearH5Cache(productId + "-" + name, false);
                    }
                }
                // The list key goes last, after every item it names.
                clearH5Cache(key, false);
            }
        }
    }

    /** 清除一个缓存项; sync 为 true 时立即写盘 */
    public static void clearH5Cache(String key, boolean sync) {
        // commit blocks until the change is on disk; apply returns at once.
        SharedPreferences.Editor editor = sp().edit().remove(key);
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
