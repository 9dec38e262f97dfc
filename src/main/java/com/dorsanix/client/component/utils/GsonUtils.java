/*
 * Process-wide holder of one shared default Gson; toJson and fromJson forward to it with no extra
 * settings.
 */
package com.dorsanix.client.component.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final GsonUtils INSTANCE = new GsonUtils();
    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return INSTANCE;
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
