package com.dorsanix.client.component.http.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.SystemUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Small requests outside the models: device facts for error logs, the public IP, the accelerated link,
 * the SUNMI serial number and posting an AppLog.
 */
public class OkHttpUtil {
    private static final OkHttpUtil INSTANCE = new OkHttpUtil();

    public static OkHttpUtil getInstance() {
        return INSTANCE;
    }

    private static String api(String path) {
        return DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL + path;
    }

    /** The serviceResult of a backend answer, or null when it was refused. */
    private static JsonObject result(Response response) throws IOException {
        JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
        return answer.get("opFlag").getAsBoolean() ? answer.getAsJsonObject("serviceResult") : null;
    }

    /** Asks the backend for the accelerated link of this user and keeps it under "acceleratedLink". */
    public void getAcceleratedLink(String token) {
        Request request = new Request.Builder().url(api("/api/user/acceleratedLink")).header("token", token).build();
        Http.getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("OkHttpUtil", "getAcceleratedLink: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    JsonObject result = result(r);
                    if (result != null) {
                        SpUtils.put("acceleratedLink", result.get("link").getAsString());
                    }
                }
            }
        });
    }

    /** Asks the backend for this device's public IP and keeps it under "netIp"; blocks, so not on the main thread. */
    public void getNetIp() {
        try (Response response = Http.getInstance().client.newCall(new Request.Builder().url(api("/api/client/ip")).build()).execute()) {
            JsonObject result = result(response);
            if (result != null) {
                SpUtils.put("netIp", result.get("ip").getAsString());
            }
        } catch (Exception e) {
            Log.w("OkHttpUtil", "getNetIp: " + e.getMessage());
        }
    }

    /** An AppLog holding this device's facts; the caller adds what went wrong. */
    public AppLog getPhoneInfo(Context context) {
        AppLog appLog = new AppLog();
        appLog.setPhoneModel(Build.BRAND + " " + Build.MODEL);
        appLog.setSystemVersion("Android " + Build.VERSION.RELEASE);
        appLog.setAppVersion(SystemUtil.getAppVersionName(context));
        appLog.setNetIp((String) SpUtils.get("netIp", ""));
        return appLog;
    }

    /** Reports the serial number of a SUNMI device. */
    public void reportSunMiSn(String sn) {
        post(api("/api/client/sunmiSn"), GsonUtils.getInstance().toJson(Collections.singletonMap("sn", sn)));
    }

    public void sendPostRequest(String url, AppLog appLog) {
        post(url, GsonUtils.getInstance().toJson(appLog));
    }

    private void post(String url, String json) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(Http.JSON, json)).build();
        Http.getInstance().client.newCall(request).enqueue(Http.QUIET);
    }
}
