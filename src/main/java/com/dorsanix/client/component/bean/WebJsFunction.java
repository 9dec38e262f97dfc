/*
 * Bridges a WebView page to the native screen through methods the page calls from JavaScript.
 * webCallApp and webCallAppV2 both go through hand, which posts to the UI thread, records the
 * message's sn against this WebView in the activity's snPages and only then runs the callback.
 * webCallSn forwards directly when withSn allows it, and callComponent answers synchronously with
 * a JSON string returned to the page.
 */
package com.dorsanix.client.component.bean;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.billy.cc.core.component.CC;
import com.dorsanix.client.component.base.BaseWebActivity;

/**
 * 页面的 DorsanixJsApi: 页面调用在主线程交给页面所在的界面 (CallbackJsFun), 并记下消息的 sn 来自
 * 哪个 WebView, 界面的 appCallWeb 应答就回到那个页面; callComponent 调一个 CC 组件 (如 AppComponent)
 * 并返回结果 JSON。
 */
public class WebJsFunction {
    private final BaseWebActivity activity;
    private final WebView webView;
    private final CallbackJsFun callback;
    /** false: 不转交 webCallSn (PortalActivity 的页面只用 webCallApp / webCallAppV2) */
    private final boolean withSn;
    /** 页面所属的 H5 包 */
    private String h5Ver;
    private String h5PackageName;
    private String softwareId;

    public WebJsFunction(BaseWebActivity activity, WebView webView, CallbackJsFun callback) {
        this(activity, webView, callback, true);
    }

    public WebJsFunction(BaseWebActivity activity, WebView webView, CallbackJsFun callback, boolean withSn) {
        this.activity = activity;
        this.webView = webView;
        this.callback = callback;
        this.withSn = withSn;
    }

    public void setH5Ver(String h5Ver) {
        this.h5Ver = h5Ver;
    }

    public void setH5PackageName(String h5PackageName) {
        this.h5PackageName = h5PackageName;
    }

    public void setSoftwareId(String softwareId) {
        this.softwareId = softwareId;
    }

    /** 消息形如 {"sn":"1","command":"getAppInfo",...} */
    @JavascriptInterface
    public void webCallApp(String message) {
        hand(message, () -> callback.webCallApp(message));
    }

    @JavascriptInterface
    public void webCallAppV2(String message) {
        hand(message, () -> callback.webCallAppV2(message));
    }

    @JavascriptInterface
    public void webCallSn(String sn) {
        // When withSn is false the call is dropped with no reply to the page.
        if (withSn) {
            activity.runOnUiThread(() -> callback.webCallSn(sn));
        }
    }

    /**
     * data 作为参数 "data" 交给组件, data 为 JSON 对象时它的各项 (如 token、flags、organizeId) 也各作一个参数;
     * 返回 {"success":..,"errorMessage":..,"data":{..}}
     */
    @JavascriptInterface
    public String callComponent(String componentName, String actionName, String data) {
        CC.Builder builder = CC.obtainBuilder(componentName).setActionName(actionName);
        // Only text that starts with "{" after trimming is parsed, so arrays, plain strings and
        // null reach the component only as "data"; e.g. data {"token":"t"} adds token="t" and then
        // data with the whole text.
        if (data != null && data.trim().startsWith("{")) {
            JSON.parseObject(data).forEach(builder::addParam);
        }
        // Runs on the JavaScript bridge thread, not the UI thread, since unlike hand it is not
        // posted to the activity.
        return builder.addParam("data", data).build().call().toString();
    }

    private void hand(String message, Runnable call) {
        activity.runOnUiThread(() -> {
            // Recording the sn before the callback runs means any answer the callback sends for
            // that sn already finds this WebView.
            activity.snPages.put(JSON.parseObject(message).getString("sn"), webView);
            call.run();
        });
    }

    public interface CallbackJsFun {
        void webCallApp(String message);

        void webCallAppV2(String message);

        void webCallSn(String sn);
    }
}
