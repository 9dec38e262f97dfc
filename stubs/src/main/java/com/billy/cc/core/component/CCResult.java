// Stand-in for the CC component bus (not served): the result of one call.
package com.billy.cc.core.component;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a success flag, an error message and a data map; toString gives all three as JSON.
 */
public class CCResult {
    private final boolean success;
    private final String errorMessage;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static CCResult success() {
        return new CCResult(true, null);
    }

    public static CCResult error(String message) {
        return new CCResult(false, message);
    }

    public CCResult addData(String key, Object value) {
        data.put(key, value);
        return this;
    }

    /** The result as JSON: {"success":..,"errorMessage":..,"data":{..}}. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("success", success);
        json.put("errorMessage", errorMessage);
        json.put("data", data);
        return json.toJSONString();
    }
}
