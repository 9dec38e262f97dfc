/*
 * Splits startup into two steps. onCreate registers this instance with MyApplicationHelper and
 * initialises MMKV. initData creates the location service, starts one LocalWebServer per process
 * and registers the CC components AppComponent and GFComponent. The class also hands out the login
 * and welcome activity classes to code that only knows the application.
 */
package com.dorsanix.union;

import android.util.Log;

import com.billy.cc.core.component.CC;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.service.LocalWebServer;
import com.dorsanix.client.component.service.LocationService;
import com.dorsanix.portal.activity.WelcomeActivity;
import com.dorsanix.union.activity.LoginActivity;
import com.dorsanix.union.component.AppComponent;
import com.dorsanix.union.component.GFComponent;
import com.tencent.mmkv.MMKV;

import java.io.IOException;

/**
 * 应用入口。隐私政策同意前只初始化 MMKV (WelcomeActivity 先读它), 其余在 initData。
 */
public class MyApplication extends DorsanixCloudApplication {
    /** 每个进程一个, 按请求读取当前应用的 filesDir */
    private static LocalWebServer webServer;

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before anything can ask MyApplicationHelper for the application; until then
        // getApplication returns null.
        MyApplicationHelper.getInstance().setApplication(this);
        MMKV.initialize(this);
    }

    /**
     * Returns a class name string, while getWelcomeActivityClass returns a Class object, so
     * callers must use the matching form.
     */
    public static String getLoginActivityClass() {
        return LoginActivity.class.getName();
    }

    public static Class<?> getWelcomeActivityClass() {
        return WelcomeActivity.class;
    }

    /** 同意隐私政策后: 定位、本地 H5 服务、组件注册 (IM 由 BaseWebActivity.initImSdk 按开关初始化) */
    public void initData() {
        locationService = new LocationService(this);
        // The field is static and checked for null, so a repeated initData call keeps the first
        // server instead of starting a second one.
        if (webServer == null) {
            webServer = new LocalWebServer();
            try {
                webServer.start();
            } catch (IOException e) {
                Log.e("MyApplication", "local web server: " + e.getMessage());
            }
        }
        CC.registerComponent(new AppComponent());
        CC.registerComponent(new GFComponent());
    }
}
