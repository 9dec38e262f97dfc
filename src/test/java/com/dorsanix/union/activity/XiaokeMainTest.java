/*
 * Tests the main screen against the test backend: login expiry, tab and button setup, the page
 * JavaScript bridge, QR scanning, unread badges, push tokens, bus events and socket messages shown
 * as overlays. Screens built through open go into OPENED, and closeAll tears them down after each
 * test; XiaokeMainGateTest reuses these helpers. start logs a phone in, saves the token, lets the
 * loading screen start the main screen, and waits until the title shows the user's name. ask sends
 * a command through webCallApp and parses the answer from the last window.appCallWeb script the
 * page evaluated.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.HWQrcodeActivity;
import com.dorsanix.client.component.activity.WebActivity;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.event.DisplayEvent;
import com.dorsanix.client.component.bean.event.ShareEvent;
import com.dorsanix.client.component.bean.event.UnReadCountEvent;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.service.WebsocketsService;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.dorsanix.stub.PushTokens;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class XiaokeMainTest extends BackendTestBase {
    /**
     * Holds every controller built by open, in order, so the last entry is the screen just opened.
     * It is static so the gate test can share it.
     */
    static final List<ActivityController<XiaokeMainActivity>> OPENED = new ArrayList<>();

    @After
    public void closeScreens() {
        closeAll();
    }

    static void closeAll() {
        // Runs each screen through pause, stop and destroy before the list is emptied, so the next
        // test starts with no open screens.
        for (ActivityController<XiaokeMainActivity> c : OPENED) c.pause().stop().destroy();
        OPENED.clear();
    }

    static XiaokeMainActivity open(Intent intent) {
        OPENED.add(Robolectric.buildActivity(XiaokeMainActivity.class, intent).setup());
        // Returns the activity of the controller that was just added.
        return OPENED.get(OPENED.size() - 1).get();
    }

    /**
     * Posts JSON and returns the body as text. Any I/O failure becomes an AssertionError, so
     * callers inside waitFor lambdas need no checked exception.
     */
    static String post(String path, String json) {
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(server.url() + path)
                    .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the phone in (the seed passwords' MD5, as the app sends them) and keeps its token as a login does. */
    static void login(String phone) {
        // Phones ending in 1 send the first hash; every other phone sends the second.
        String md5 = phone.endsWith("1") ? "1a64a010767f0725fb52111b0a9e9f84" : "e10adc3949ba59abbe56e057f20f883e";
        String answer = post("/api/login/password", "{\"userName\":\"" + phone + "\",\"password\":\"" + md5 + "\"}");
        // The token sits at serviceResult.token in the login answer.
        ProtalUtils.getInstance().saveTokenForKindsOfProducts(JsonParser.parseString(answer).getAsJsonObject()
                .getAsJsonObject("serviceResult").get("token").getAsString());
    }

    /** The non-portal app's LoadingActivity opens the main screen; waits for the organization answer. */
    static ActivityController<XiaokeMainActivity> start(String phone) {
        login(phone);
        // This is set before the loading screen is built, because that screen starts its next
        // screen during setup. The next started activity is read right after setup().
        DorsanixCloudApplication.getAppConfigDataBean().APP_PROCESS_NAME = "com.dorsanix.xiaoke";
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("login", true)).setup();
        // The intent the loading screen started is replayed to build the main screen. The loading
        // screen is then torn down, so only the main screen stays open.
        open(shadowOf(loading.get()).getNextStartedActivity());
        loading.pause().stop().destroy();
        TextView name = OPENED.get(OPENED.size() - 1).get().findViewById(R.id.id_main_title_icon_text);
        // The title text is filled only after the organization answer arrives. A non-empty name
        // therefore means the screen has finished loading.
        waitFor(() -> name.getText().length() > 0);
        return OPENED.get(OPENED.size() - 1);
    }

    static WebView sidebar(Activity a) {
        // The sidebar WebView is the first child of web_layout.
        return (WebView) ((ViewGroup) a.findViewById(R.id.web_layout)).getChildAt(0);
    }

    static WebJsFunction bridge(WebView page) {
        // The screen registers its bridge object on the page under the name DorsanixJsApi.
        return (WebJsFunction) shadowOf(page).getJavascriptInterface("DorsanixJsApi");
    }

    /** The page's answer to sn: [sn, data, version]. */
    static JsonArray reply(WebView page, String sn) {
        // Answers come back as window.appCallWeb("sn", ...) scripts evaluated on the page. Waiting
        // on the prefix picks the answer to this sn rather than an older one.
        waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("window.appCallWeb(\"" + sn + "\""));
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // The text between the first '(' and the last character, the closing ')', is the argument
        // list. Wrapping it in brackets parses it as a JSON array. For example,
        // window.appCallWeb("1","{}","2") gives ["1","{}","2"].
        return JsonParser.parseString("[" + js.substring(js.indexOf('(') + 1, js.length() - 1) + "]").getAsJsonArray();
    }

    static JsonObject ask(WebView page, String sn, String command, String args) {
        bridge(page).webCallApp("{\"sn\":\"" + sn + "\",\"command\":\"" + command + "\",\"args\":" + args + "}");
        // Element 1 is the answer data as a JSON string, so it is parsed a second time into an
        // object.
        return JsonParser.parseString(reply(page, sn).get(1).getAsString()).getAsJsonObject();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String logs() {
        // Serializes every stored log row to JSON, so tests can search the text for an entry.
        return new Gson().toJson(LogUtils.getInstance().queryAll());
    }

    /** A top-right button: icon, name, unread badge. */
    private static ViewGroup button(RecyclerView buttons, int i) {
        // The RecyclerView only creates its children during layout, so it is measured and laid out
        // at 1000 by 100 before a child is read.
        buttons.measure(0, 0);
        buttons.layout(0, 0, 1000, 100);
        return (ViewGroup) buttons.getChildAt(i);
    }

    private static TextView badge(RecyclerView buttons, int i) {
        // Child 2 of a button is its unread badge.
        return (TextView) button(buttons, i).getChildAt(2);
    }

    /** Plays the scanner and the camera app: the camera answers with the picture. */
    private static void scan(XiaokeMainActivity a, Bitmap picture) {
        // The screen starts the scanner with request code 302. The scanner asks the camera, whose
        // answer carries the picture in the data extra. The scanner's own result is then passed
        // back to the main screen.
        ShadowActivity.IntentForResult scanner = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(302, scanner.requestCode);
        HWQrcodeActivity s = Robolectric.buildActivity(HWQrcodeActivity.class, scanner.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(s).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        shadowOf(a).receiveResult(scanner.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // Lets the screen decode the result and deliver it to the page before the caller reads the
        // reply.
        idle();
    }

    @Test
    public void missingOrStaleLoginAsksToLogInAgain() {
        // With no token stored, the screen shows the expired-login dialog. Confirming it starts
        // LoginActivity through the application context.
        open(new Intent());
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的登录信息已失效,请退出重新登录", ((TextView) expired.findViewById(android.R.id.message)).getText().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        SpUtils.put("token", "t");
        // A token timestamp 361 hours in the past also counts as expired, so opening the screen
        // shows a new expired dialog.
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis() - 361 * 3600_000L));
        open(new Intent());
        assertTrue(ShadowDialog.getLatestDialog() != expired && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startBuildsTabsAndButtonsAndKeepsOrganizationAndDevice() {
        XiaokeMainActivity a = start("13800000001").get();
        RadioGroup tabs = a.findViewById(R.id.tabs_rg);
        // The backend's two web apps give two tabs. The first radio button has id 0 and starts
        // checked.
        assertEquals(2, tabs.getChildCount());
        assertEquals("我的", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(0, tabs.getCheckedRadioButtonId());
        // The toolbar data saved in MMKV includes the switch-organization entry.
        assertTrue(MMKV.defaultMMKV().decodeString("toolBarData").contains("切换机构"));
        assertEquals("张", ((TextView) a.findViewById(R.id.id_main_title_icon_text)).getText().toString());
        assertEquals("13800000001", SpUtils.get("caId", ""));
        assertTrue(logs().contains("login"));
        // The device info upload finishes asynchronously. When it does, the app version 1.0.0 is
        // saved under saveDevices.
        waitFor(() -> "1.0.0".equals(SpUtils.get("saveDevices", "")));
        assertEquals("1.0.0", server.devices.get("13800000001").getAsJsonObject().get("appVersion").getAsString());

        FragmentManager fm = a.getSupportFragmentManager();
        tabs.getChildAt(1).performClick();
        idle();
        // Switching tabs hides the home fragment and shows mine, each found by its software id
        // tag. The switch is logged under the tab's name.
        assertTrue(fm.findFragmentByTag("sw_home").isHidden() && fm.findFragmentByTag("sw_mine").isVisible());
        assertTrue(logs().contains("我的"));

        RecyclerView buttons = a.findViewById(R.id.id_main_top_right_rl);
        assertEquals(2, buttons.getAdapter().getItemCount());
        // The first button has no icon, so child 0 is gone; its name is child 1.
        assertEquals(View.GONE, button(buttons, 0).getChildAt(0).getVisibility());
        assertEquals("消息", ((TextView) button(buttons, 0).getChildAt(1)).getText().toString());
        button(buttons, 0).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Clicking a button opens WebActivity with the button's url fragment and the id of the app
        // that owns it.
        assertEquals("index.html#msg", web.getStringExtra("url"));
        assertEquals("sw_mine", web.getStringExtra("appid"));

        // the device info is sent once per app version
        SpUtils.put("saveDevices", "1.0.0");
        // Because this version is already saved, a second user's start uploads no device info.
        start("13800000002");
        assertNull(server.devices.get("13800000002"));
    }

    @Test
    public void pageBridgeAnswersEachCommand() {
        ((MyApplication) app()).initData();
        XiaokeMainActivity a = start("13800000001").get();
        WebView page = sidebar(a);
        JsonObject info = ask(page, "1", "getAppInfo", "{}").getAsJsonObject("serviceResult");
        // getAppInfo answers with the client id and the app's version name.
        assertEquals("DorsanixPortal_Client_Android", info.get("clientId").getAsString());
        assertEquals("1.0.0", info.get("versionName").getAsString());
        // getAppProxyData calls the given backend url and returns its answer inside serviceResult.
        // The second organization's id is org2.
        JsonObject orgs = ask(page, "2", "getAppProxyData", "{\"url\":\"/api/user/organizations\",\"data\":{}}");
        assertEquals("org2", orgs.getAsJsonObject("serviceResult").getAsJsonArray("dataOwnerOrgList").get(1).getAsJsonObject().get("id").getAsString());
        assertEquals("刷新成功", ask(page, "3", "refreshToken", "{}").getAsJsonObject("serviceResult").get("msg").getAsString());
        assertEquals(1, ask(page, "4", "queryNetStatus", "{}").getAsJsonObject("serviceResult").get("status").getAsInt());
        // Once the active network is cleared, queryNetStatus reports 0 instead of 1.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(0, ask(page, "5", "queryNetStatus", "{}").getAsJsonObject("serviceResult").get("status").getAsInt());
        // An unsupported command puts errorMsg at the top level of the answer, not inside
        // serviceResult.
        assertEquals("当前版本暂不支持该功能", ask(page, "6", "openMap", "{}").get("errorMsg").getAsString());

        // webCallAppV2 is answered through the websocket proxy service, so that service is created
        // and started first. Its reply is keyed by sn and command joined with a comma, and element
        // 2 carries "2".
        ServiceController<WebsocketsProxyService> proxy = Robolectric.buildService(WebsocketsProxyService.class).create().startCommand(0, 0);
        bridge(page).webCallAppV2("{\"sn\":\"7\",\"command\":\"getAppProxyData\",\"args\":{\"url\":\"/api/user/organizations\",\"data\":{}}}");
        JsonArray v2 = reply(page, "7,getAppProxyData");
        assertTrue(v2.get(1).getAsString().contains("第一医院") && v2.get(2).getAsString().equals("2"));
        proxy.destroy();

        // scanQRCode: without the camera permission it is asked for (805) and the grant opens the scanner, whose
        // result reaches the asking page
        bridge(page).webCallApp("{\"sn\":\"8\",\"command\":\"scanQRCode\"}");
        idle();
        assertEquals(805, shadowOf(a).getNextStartedActivityForResult().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(805, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        scan(a, qr("https://dorsanix.example/q/42"));
        // The scan result reaches the page that asked under its sn. The answer names the
        // received-scan command and carries the decoded text.
        JsonObject scanned = JsonParser.parseString(reply(page, "8").get(1).getAsString()).getAsJsonObject();
        assertEquals("recivedScanResult", scanned.get("command").getAsString());
        assertEquals("https://dorsanix.example/q/42", scanned.get("result").getAsString());
        bridge(page).webCallApp("{\"sn\":\"9\",\"command\":\"scanQRCode\"}");
        idle();
        scan(a, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // A blank picture holds no code, so decoding fails with a toast.
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    private static Bitmap qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            int[] pixels = new int[200 * 200];
            // Pixel i is the module at column i % 200 and row i / 200, black when set and white
            // otherwise. For example, i = 401 reads column 1, row 2.
            for (int i = 0; i < pixels.length; i++) pixels[i] = m.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff;
            return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void event(String json, Class<?> type) {
        // Builds the event from JSON, posts it on the default bus, and idles so main-thread
        // subscribers run before the caller asserts.
        EventBus.getDefault().post(new Gson().fromJson(json, type));
        idle();
    }

    @Test
    public void imPushAndEventsReachTheScreen() {
        ((MyApplication) app()).initData();
        // The device brand decides which push token is handed to the IM offline push manager.
        ShadowBuild.setBrand("vivo");
        // Three unread conversations show as the badge text 3 on the first button; the second
        // button's badge stays hidden.
        V2TIMManager.getConversationManager().totalUnreadCount = 3;
        XiaokeMainActivity a = start("13800000001").get();
        RecyclerView buttons = a.findViewById(R.id.id_main_top_right_rl);
        waitFor(() -> badge(buttons, 0).getVisibility() == View.VISIBLE);
        assertEquals("3", badge(buttons, 0).getText().toString());
        assertEquals(View.GONE, badge(buttons, 1).getVisibility());
        assertEquals(PushTokens.get(a, "vivo"), V2TIMManager.getOfflinePushManager().token);
        V2TIMManager.getConversationManager().totalUnreadCount = 0;
        // An unread-count event makes the screen read the total again. It is now 0, so the badge
        // is hidden.
        event("{}", UnReadCountEvent.class);
        assertEquals(View.GONE, badge(buttons, 0).getVisibility());

        View title = a.findViewById(R.id.id_main_title_rl);
        event("{\"disPlay\":\"hidden\"}", DisplayEvent.class);
        assertEquals(View.GONE, title.getVisibility());
        // show does not reveal the title at once; it appears after one second of looper time. The
        // visisable value reveals it straight away.
        event("{\"disPlay\":\"show\"}", DisplayEvent.class);
        assertEquals(View.GONE, title.getVisibility());
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, title.getVisibility());
        event("{\"disPlay\":\"hidden\"}", DisplayEvent.class);
        event("{\"disPlay\":\"visisable\"}", DisplayEvent.class);
        assertEquals(View.VISIBLE, title.getVisibility());

        // A text share opens a share dialog. Its qywx_share option sends ACTION_SEND with the
        // title and description on separate lines.
        event("{\"msg\":{\"shareType\":\"text\",\"title\":\"周报\",\"description\":\"本周病例\"}}", ShareEvent.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.qywx_share).performClick();
        Intent shared = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("周报\n本周病例", shared.getStringExtra(Intent.EXTRA_TEXT));

        // app messages: the socket service the screen starts; no overlay permission sends the user to grant it
        assertEquals(WebsocketsService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // Robolectric only records the service start, so the test builds and creates the service
        // itself.
        ServiceController<WebsocketsService> socket = Robolectric.buildService(WebsocketsService.class).create();
        // The push is retried until the backend reports one recipient, meaning the socket is
        // connected.
        waitFor(() -> post("/stub/push", "{\"content\":\"会议通知\"}").contains("\"sent\":1"));
        // Without overlay permission, an incoming message makes the screen ask for it with request
        // code 2003 and a tip toast. Cancelling the request toasts the denial.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult().requestCode == 2003);
        assertEquals(a.getString(R.string.txt_overlay_permission_tips), ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.txt_overlay_permission_deny), ShadowToast.getTextOfLatestToast());
        // Once overlays are allowed, the next message shows as a TextView with its content added
        // to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        post("/stub/push", "{\"content\":\"会议通知\"}");
        WindowManager wm = (WindowManager) app().getSystemService(Application.WINDOW_SERVICE);
        waitFor(() -> ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().anyMatch(v -> v instanceof TextView && "会议通知".equals(((TextView) v).getText().toString())));
        socket.destroy();
    }
}
