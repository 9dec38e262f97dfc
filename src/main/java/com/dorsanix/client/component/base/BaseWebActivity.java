/*
 * Base activity for H5 pages. Each instance registers in a static list of live pages, builds a
 * WebView and answers page requests by running window.appCallWeb in the WebView that sent the sn.
 * It also drives Tencent IM through EventBus: initImSdk posts 2003 or 2000, and 2003 leads to
 * loginImSdk, which logs in with the stored account or posts 2004 to fetch one from the server.
 * Events 2000 and 2001 show a dialog that restarts login. A scan keeps the requesting sn until its
 * ScanCodeEvent comes back, and the log helpers post text through OkHttpUtil to the configured log
 * URL.
 */
package com.dorsanix.client.component.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.HWQrcodeActivity;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.ToolbarStyleBean;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.model.web.IMLoginModel;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.portal.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * H5 页面的基类: 持有共用的 WebView (myWebView), 用 appCallWeb 应答页面 (页面里的
 * window.appCallWeb(sn, data, version)), 登录腾讯 IM, 以及分享弹窗、扫码、日志上传和常用对话框。
 * 子类自己注册 EventBus, 这里的 @Subscribe 方法随之生效。
 */
public abstract class BaseWebActivity extends AppCompatActivity {
    /** 活着的 H5 页面, 供 removeALLActivity 关闭 */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    protected WebView myWebView;
    protected String tokenStr;
    /** 每个 sn 由哪个页面 (WebView) 发来, 应答回到那里; 没记到的回 myWebView */
    public final Map<String, WebView> snPages = new HashMap<>();
    /** 正在扫码的页面请求 sn */
    private String scanSn;
    private Dialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so removeALLActivity can finish this page; onDestroy
        // takes it off the list again.
        ACTIVITIES.add(this);
        myWebView = newWebView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ACTIVITIES.remove(this);
    }

    /** 开了 JavaScript 和 DOM 存储、链接在本 WebView 里打开的 WebView */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView newWebView(Context context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    protected void appCallWeb(String sn, String data) {
        appCallWeb(sn, data, null);
    }

    /** 应答发出 sn 的页面; V2 的 sn 形如 "sn,command", 按逗号前的部分找页面 */
    protected void appCallWeb(String sn, String data, String version) {
        GsonUtils gson = GsonUtils.getInstance();
        // Every argument is JSON-encoded, so each string reaches the script as a quoted literal
        // and not as code.
        String js = "window.appCallWeb(" + gson.toJson(sn) + "," + gson.toJson(data) + "," + gson.toJson(version) + ")";
        // WebView calls have to run on the UI thread, while callers may be on any thread.
        runOnUiThread(() -> {
            // A null sn becomes the key "null", and the entry is removed so each mapping answers
            // only once; for example, "12,getToken" looks up "12", while a plain "12" is its own
            // key.
            WebView page = snPages.remove(String.valueOf(sn).split(",")[0]);
            if (page == null) {
                page = myWebView;
            }
            if (page != null) {
                page.evaluateJavascript(js, null);
            }
        });
    }

    protected String toJson(Object object) {
        return GsonUtils.getInstance().toJson(object);
    }

    /** 页面 sn 要扫码: 有相机权限就打开扫码页 (结果码 302), 否则用本页处理的请求码申请权限 */
    protected void scanZing(String sn) {
        // Stored before either branch so the sn survives the permission prompt and can be answered
        // when the result arrives.
        scanSn = sn;
        if (checkSinglePermission(Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(this, HWQrcodeActivity.class), 302);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode());
        }
    }

    /** 相机权限的请求码, 子类的 onRequestPermissionsResult 按它打开扫码页 */
    protected int cameraRequestCode() {
        return 905;
    }

    /** 子类收到 302 后发出扫码结果, 应答给要扫码的页面: {"command":"recivedScanResult","result":文字} */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCode(ScanCodeEvent event) {
        // If no scan is pending, the event does not belong to this page and is dropped; clearing
        // scanSn stops a second event from answering the same sn twice.
        if (scanSn != null) {
            appCallWeb(scanSn, toJson(event));
            scanSn = null;
        }
    }

    protected boolean checkSinglePermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 代理 websocket 的应答; 发页面请求的子类各取自己的 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent event) {
    }

    /** 页面要求的导航栏样式; 有导航栏的子类处理 */
    public void configNav(String from, ToolbarStyleBean tbStyleBean) {
    }

    /** 初始化 IM; 结果 (2003 成功, 2000 失败) 在子类 onCreate 注册 EventBus 之后才发出 */
    protected void initImSdk() {
        boolean ok = V2TIMManager.getInstance().initSDK(getApplicationContext(),
                DorsanixCloudApplication.getAppConfigDataBean().IM_SDK_APP_ID);
        // Posting through the main Handler puts the event on a later main-loop turn, which gives
        // the ordering stated above; posting it directly would find no subscriber yet.
        DorsanixCloudApplication.handler.post(() -> EventBus.getDefault().post(new TencentIMEvent(false, ok ? 2003 : 2000)));
    }

    protected void unInitImSdk() {
        V2TIMManager.getInstance().unInitSDK();
    }

    /** 用保存的 IM 账号登录; 没有账号时发 2004, 先向服务端取账号 */
    protected void loginImSdk() {
        // The object stored under "imLoginInfo"; null means no IM account has been fetched yet.
        ImLoginBean.ServiceResultBean info = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
        if (info == null) {
            EventBus.getDefault().post(new TencentIMEvent(false, 2004));
        } else {
            initLoginChatSDK(info.getUserId(), info.getUserSig());
        }
    }

    protected void initLoginChatSDK(String userId, String userSig) {
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                initLoginChatSDKSuccessed();
            }

            @Override
            public void onError(int code, String desc) {
                // A failed login shows a dismissible dialog with the SDK's description and does
                // not restart login.
                showTencentImErrorDialog(false, desc);
            }
        });
    }

    protected void initLoginChatSDKSuccessed() {
    }

    /** reLogin 为 true 时只能确定, 确定后重新登录 */
    protected void showTencentImErrorDialog(boolean reLogin, String msg) {
        new AlertDialog.Builder(this).setCancelable(!reLogin).setMessage(msg)
                .setPositiveButton("确定", reLogin ? (dialog, which) -> reStartLogin() : null).show();
    }

    /** IM 和前后台状态; isNeedDoImEventBusMessage 为 true 的页面处理, 在线 (前后台) 的交给 doTencentIMOnlineStatusAction */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTencentIM(TencentIMEvent event) {
        // Pages that keep the default false ignore every IM and foreground event.
        if (!isNeedDoImEventBusMessage()) {
            return;
        }
        if (event.isOnLine()) {
            doTencentIMOnlineStatusAction(event);
        } else if (event.getStatus() == 2003) {
            loginImSdk();
        } else if (event.getStatus() == 2004) {
            // Asks the server for an IM account using the saved token, or an empty string when
            // none is stored.
            new IMLoginModel(this, null).imLogin((String) SpUtils.get("token", ""));
        } else if (event.getStatus() == 2000 || event.getStatus() == 2001) {
            // 2000 selects the init-failure text and 2001 the kicked-offline text; both use the
            // dialog that forces a new login.
            showTencentImErrorDialog(true, getString(event.getStatus() == 2000
                    ? R.string.txt_tencent_init_failed : R.string.txt_tencent_kicked_offline_tips));
        }
    }

    protected void doTencentIMOnlineStatusAction(TencentIMEvent event) {
    }

    protected boolean isNeedDoImEventBusMessage() {
        return false;
    }

    protected void showSharePop(View.OnClickListener listener) {
        Dialog dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.pop_share, null);
        // Each of the three share targets closes the dialog before passing its view to the
        // listener, so the listener tells them apart by view id.
        for (int id : new int[]{R.id.weixinghaoyou, R.id.pengyouquan, R.id.qywx_share}) {
            view.findViewById(id).setOnClickListener(v -> {
                dialog.dismiss();
                listener.onClick(v);
            });
        }
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /** H5 资源包坏了, 页面出不来: 重新登录后会重新下载 */
    protected void showFileErrorDialog() {
        new AlertDialog.Builder(this).setCancelable(false).setMessage("资源文件已损坏，请重新登录")
                .setPositiveButton("确定", (dialog, which) -> reStartLogin()).show();
    }

    protected void showDialog() {
        // Created on first use and reused afterwards, so repeated calls show the same dialog
        // instead of stacking new ones.
        if (loading == null) {
            loading = new Dialog(this);
            loading.setContentView(new ProgressBar(this));
        }
        loading.show();
    }

    /** 任意线程都可调用 */
    protected void hideLoading() {
        // Dialogs may only be touched on the UI thread, so the dismissal is posted there.
        runOnUiThread(() -> {
            if (loading != null) {
                loading.dismiss();
            }
        });
    }

    /** 把本地操作日志发给日志服务, 再删掉发出的那些 */
    protected void initAllLog() {
        List<LogEntity> logs = LogUtils.getInstance().queryAll();
        // An empty table sends nothing; the list deleted is the one that was queried, so rows
        // added after the query stay for the next call.
        if (!logs.isEmpty()) {
            sendLog("操作日志", toJson(logs));
            LogUtils.getInstance().delete(logs);
        }
    }

    /** 把文件 (type 说明内容, 如 "log") 上传到日志服务 */
    protected void initOSS(File file, String type) {
        try {
            // The whole file is read into memory and decoded with the platform default charset; if
            // reading fails, the exception text is sent under the same type.
            sendLog(type, new String(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            sendLog(type, e.toString());
        }
    }

    private void sendLog(String eventName, String content) {
        // Every record goes out at level info with the content in reqParam, to the log URL of the
        // current config.
        AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(getApplicationContext());
        appLog.setEventName(eventName);
        appLog.setErrLevel("info");
        appLog.setReqParam(content);
        OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
    }

    protected void removeALLActivity() {
        // Each page removes itself only later, in onDestroy, so finishing here does not change the
        // list during the loop.
        for (Activity activity : ACTIVITIES) {
            activity.finish();
        }
    }

    protected void reStartLogin() {
        Utils.reStartLogin();
    }
}
