/*
 * Holds the app's runtime configuration as public, mutable fields seeded with the portal's
 * defaults: service and log URLs, the local H5 server address, client and product identifiers,
 * push keys, UI switches and theme resources. The application builds one instance at startup and
 * shares it through DorsanixCloudApplication.getAppConfigDataBean(), so any field a page changes
 * is seen by every later reader.
 */
package com.dorsanix.client.component;

import android.content.Context;

import com.dorsanix.portal.R;
import com.dorsanix.portal.httpservice.UrlHelper;

/**
 * 应用配置, 默认值是门户的; 登录页按所选产品改写其中的服务地址和产品编号。
 */
public class AppConfigDataBean {
    public String SERVICE_URL = UrlHelper.SERVICE_URL;
    public String SERVICE_LOG_URL = UrlHelper.SERVICE_LOG_URL;
    /** 为空时发短信前不弹图形验证码 */
    public String GRAPHIC_VERIFICATION_CODE_URL = "";
    /** 本地 H5 服务 (LocalWebServer) */
    public String LOCAL_HOST = "http://127.0.0.1";
    public String PORT = "7650";
    /** 进程名, 门户为 com.dorsanix.portal */
    public String APP_PROCESS_NAME;
    public String APP_TYPE = "DorsanixPortal";
    public String APP_CLIENT_ID = "DorsanixPortal_Client_Android";
    public String PRODUCT_CLIENT_ID = "DorsanixPortal_Client_Android";
    public String PRODUCT_ID = "20";
    public String videoAppName = "";
    public String OPPO_PUSH_APPKEY = "YOUR_OPPO_PUSH_APPKEY";
    public String OPPO_PUSH_APPSECRET = "YOUR_OPPO_PUSH_APPSECRET";
    public String MZ_PUSH_APPID = "YOUR_MZ_PUSH_APPID";
    public String MZ_PUSH_APPKEY = "YOUR_MZ_PUSH_APPKEY";
    public boolean isShowGuestLogin = true;
    public boolean isYangCangTvType;
    public boolean isMainDrawerLocked;
    public boolean isHideAppMainTopTabAndSlide;
    public boolean isSendLog = true;
    /** 底部标签文字颜色 (颜色选择器) */
    public int color_radiobutton = R.drawable.color_radiobutton_xiaoke;
    public int mainThemeResId = R.style.MainTheme;
    /** 腾讯 IM 的 SDKAppID */
    public int IM_SDK_APP_ID = 1400000001;

    public AppConfigDataBean(Context context) {
        // The one value that depends on the running app, read from its application info; every
        // other field comes from its initializer.
        APP_PROCESS_NAME = context.getApplicationInfo().processName;
    }
}
