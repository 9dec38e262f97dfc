/*
 * Robolectric tests check how the main portal screen answers calls from its own web pages and
 * reacts to EventBus events. Events are built from JSON with Gson, posted on the default bus, and
 * the main looper is drained before each assertion. Bridge replies are read back as the last
 * JavaScript evaluated in the asking WebView. The location test registers the class as a
 * subscriber to collect the LocationEvents the screen posts, and the After method unregisters it
 * so no later test receives them.
 */
package com.dorsanix.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorsanix.client.component.activity.HWQrcodeActivity;
import com.dorsanix.client.component.bean.ToolbarStyleBean;
import com.dorsanix.client.component.bean.event.AppFunctionShowEvent;
import com.dorsanix.client.component.bean.event.AppLogoutEvent;
import com.dorsanix.client.component.bean.event.DisplayEvent;
import com.dorsanix.client.component.bean.event.LocationEvent;
import com.dorsanix.client.component.bean.event.OpenSideMenuEvent;
import com.dorsanix.client.component.bean.event.ScanZingEvent;
import com.dorsanix.client.component.bean.event.ShareEvent;
import com.dorsanix.client.component.bean.event.StartLocationEvent;
import com.dorsanix.client.component.service.WebsocketsService;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.dorsanix.cloudbutler.views.UpdateDialog;
import com.dorsanix.portal.R;
import com.dorsanix.union.activity.LoginActivity;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PortalMainScreenPageTest extends PortalMainScreenBaseTest {
    /**
     * Tail of a getAppProxyData request for the organizations endpoint, without the opening brace
     * and the sn field; callers prepend "{\"sn\":\"N\"," so each call carries its own serial over
     * a shared body.
     */
    private static final String ORGS = "\"command\":\"getAppProxyData\",\"args\":{\"url\":\"/api/user/organizations\",\"data\":{}}}";
    /**
     * Filled only while this instance is registered. Each entry is the Gson form of one
     * LocationEvent, so the whole sequence can be compared as a single string in arrival order.
     */
    private final List<String> located = new ArrayList<>();

    /**
     * Uses the default ThreadMode, so each event is recorded on the thread that posts it.
     */
    @Subscribe
    public void onLocation(LocationEvent e) {
        located.add(new Gson().toJson(e));
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Deserializing the event from JSON lets a test give only the fields it cares about; idle()
     * then runs any handler the post scheduled on the main looper before the caller asserts.
     */
    private static void post(Class<?> type, String json) {
        EventBus.getDefault().post(new Gson().fromJson(json, type));
        idle();
    }

    @Test
    public void pageCallsAreAnsweredToTheAskingPageOfThisScreen() {
        login(ZHANG);
        PortalMainScreenActivity a = open(new Intent());
        WebView home = tab(a, "sw_home");
        // The reply must start with window.appCallWeb("1", which shows that the request's sn is
        // echoed back as the first argument.
        String orgs = ask(home, "{\"sn\":\"1\"," + ORGS);
        assertTrue(orgs, orgs.startsWith("window.appCallWeb(\"1\",") && orgs.contains("第二医院"));
        assertTrue(ask(home, "{\"sn\":\"2\",\"command\":\"refreshToken\"}").contains("刷新成功"));
        assertTrue(ask(home, "{\"sn\":\"3\",\"command\":\"getAppInfo\"}").contains("DorsanixPortal_Client_Android"));
        // A command the screen does not support still gets an answer, the not-supported message,
        // rather than no reply at all.
        assertTrue(ask(home, "{\"sn\":\"4\",\"command\":\"getAppInfos\"}").contains("当前版本暂不支持该功能"));

        // With the proxy service destroyed, the next proxy call must be answered with the
        // not-connected message instead of data.
        Robolectric.buildService(WebsocketsProxyService.class).destroy();
        bridge(home).webCallAppV2("{\"sn\":\"5\"," + ORGS);
        idle();
        assertTrue(shadowOf(home).getLastEvaluatedJavascript().contains("代理服务未连接"));
        // The service is restarted and a second screen is opened, so two screens exist when the
        // next call is made.
        ServiceController<WebsocketsProxyService> proxy = Robolectric.buildService(WebsocketsProxyService.class).create().startCommand(0, 1);
        PortalMainScreenActivity other = start(new Intent());
        waitFor(() -> tabs(other).getChildCount() > 0);
        bridge(home).webCallAppV2("{\"sn\":\"6\"," + ORGS);
        // For webCallAppV2 the first argument joins sn and command with a comma, for example
        // "6,getAppProxyData".
        waitFor(() -> shadowOf(home).getLastEvaluatedJavascript().startsWith("window.appCallWeb(\"6,getAppProxyData\""));
        assertTrue(shadowOf(home).getLastEvaluatedJavascript().contains("第二医院"));
        // Neither screen's side page evaluated any script, so the reply reached only the home page
        // that asked, even with another screen open.
        assertNull(shadowOf(side(a)).getLastEvaluatedJavascript());
        assertNull(shadowOf(side(other)).getLastEvaluatedJavascript());
        proxy.destroy();
    }

    @Test
    public void scanQrCodeAsksForTheCameraAndAnswersTheScannedText() throws Exception {
        login(LI);
        PortalMainScreenActivity a = open(new Intent());
        WebView home = tab(a, "sw_home");
        bridge(home).webCallApp("{\"sn\":\"9\",\"command\":\"scanQRCode\"}");
        idle();
        // 905 is the request code the screen uses when it asks for the camera.
        assertEquals(905, shadowOf(a).getLastRequestedPermission().requestCode);
        // -1 is PERMISSION_DENIED; a denial must only toast and must not open the scanner.
        a.onRequestPermissionsResult(905, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("你拒绝了权限申请，无法打开相机扫码哟！", ShadowToast.getTextOfLatestToast());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PERMISSION_GRANTED; once granted, the screen starts the scanner, which scan() then
        // drives.
        a.onRequestPermissionsResult(905, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals("{\"command\":\"recivedScanResult\",\"result\":\"https://example.com/p/7\"}", scan(a, qr("https://example.com/p/7")));
        assertTrue(shadowOf(home).getLastEvaluatedJavascript().startsWith("window.appCallWeb(\"9\","));
        // The camera is already granted here, so this request goes straight to the scanner.
        // Feeding it a blank image must toast the failure; the value scan() returns is not
        // checked.
        post(ScanZingEvent.class, "{\"sn\":\"10\"}");
        scan(a, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Draws a 200x200 ARGB QR image of the text so the scanner has something real to decode.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] px = new int[200 * 200];
        // px is filled row by row: index i maps to x = i % 200 and y = i / 200, so i = 401 is x 1,
        // y 2. Set modules become opaque black and all others opaque white.
        for (int i = 0; i < px.length; i++) px[i] = m.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
        return Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888);
    }

    /** Plays the camera app for the scanner the screen opened; returns what the page gets, decoded. */
    private static String scan(PortalMainScreenActivity a, Bitmap picture) {
        // The main screen must have launched the scanner for a result with request code 302.
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HWQrcodeActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(302, open.requestCode);
        // setup() takes the scanner through create, start and resume, which is where it asks the
        // camera for a picture.
        HWQrcodeActivity scanner = Robolectric.buildActivity(HWQrcodeActivity.class, open.intent).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // The picture travels in the "data" extra, the same way a camera returns a thumbnail.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The scanner's own result code and intent are passed back to the main screen, as the
        // framework would do when the scanner finishes.
        shadowOf(a).receiveResult(open.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        String js = shadowOf(tab(a, "sw_home")).getLastEvaluatedJavascript();
        // The reply has the form window.appCallWeb("9",<JSON string>,...). The text between the
        // first and the last comma is that JSON string literal, and Gson unquotes it, so the
        // caller gets back the plain {"command":...} text.
        return new Gson().fromJson(js.substring(js.indexOf(',') + 1, js.lastIndexOf(',')), String.class);
    }

    @Test
    public void locationAsksPermissionThenReportsAFixAnInvalidFixOrAFailure() {
        login(LI);
        PortalMainScreenActivity a = open(new Intent());
        // Registering only after the screen is open keeps events from startup out of the list.
        EventBus.getDefault().register(this);
        String[] both = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        post(StartLocationEvent.class, "{}");
        // The first request has no location permission yet, so the screen asks for it with request
        // code 801.
        assertEquals(801, shadowOf(a).getLastRequestedPermission().requestCode);
        // Coarse is granted and fine is denied. This must produce one event with permissionDenied
        // true and zero coordinates, the first entry in the expected list.
        a.onRequestPermissionsResult(801, both, new int[]{0, -1});
        shadowOf(app()).grantPermissions(both);
        // Three fixes are tried in turn: a valid one, one with latitude 95, which lies outside the
        // ±90 range, and no fix at all. They yield the report, the invalid-coordinate message and
        // the failure message in that order.
        for (double[] at : new double[][]{{31.23, 121.47}, {95, 10}, null}) {
            Location l = null;
            if (at != null) {
                l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(at[0]);
                l.setLongitude(at[1]);
            }
            // Passing null clears the last known GPS fix, which is how the third round simulates
            // getting no location.
            shadowOf(a.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
            post(StartLocationEvent.class, "{}");
        }
        // ArrayList.toString separates entries with ", ", which is why every entry after the first
        // starts with a space.
        assertEquals("[{\"longitude\":0.0,\"latitude\":0.0,\"permissionDenied\":true},"
                + " {\"longitude\":121.47,\"latitude\":31.23,\"permissionDenied\":false},"
                + " {\"longitude\":0.0,\"latitude\":0.0,\"msg\":\"定位失败：获取到的坐标无效\",\"permissionDenied\":false},"
                + " {\"longitude\":0.0,\"latitude\":0.0,\"msg\":\"定位失败：无法获取有效定位，请检查定位权限或关闭飞行模式\",\"permissionDenied\":false}]",
                located.toString());
    }

    @Test
    public void pageEventsDriveTheBarsDrawerScanAndLogout() {
        login(LI);
        PortalMainScreenActivity a = open(new Intent());
        View bar = a.findViewById(R.id.id_main_title_rl);
        // "hidden" hides the title bar at once.
        post(DisplayEvent.class, "{\"disPlay\":\"hidden\"}");
        assertEquals(View.GONE, bar.getVisibility());
        post(DisplayEvent.class, "{\"disPlay\":\"visible\"}");
        post(DisplayEvent.class, "{\"disPlay\":\"show\"}");
        // After "visible" and then "show", the bar is still gone. It reappears only once a second
        // of looper time has passed.
        assertEquals(View.GONE, bar.getVisibility());
        idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Type 1 with show false hides both the title bar and its divider line.
        post(AppFunctionShowEvent.class, "{\"type\":1,\"show\":false}");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.line_main_title).getVisibility());
        // The value spelled "visisable" shows the bar with no delay.
        post(DisplayEvent.class, "{\"disPlay\":\"visisable\"}");
        assertEquals(View.VISIBLE, bar.getVisibility());

        DrawerLayout drawer = a.findViewById(R.id.id_drawer_layout);
        // Type 2 controls the side drawer: show false locks it closed, and show true unlocks it so
        // OpenSideMenuEvent can open it.
        post(AppFunctionShowEvent.class, "{\"type\":2,\"show\":false}");
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        post(AppFunctionShowEvent.class, "{\"type\":2,\"show\":true}");
        post(OpenSideMenuEvent.class, "{}");
        idleFor(Duration.ofSeconds(1));
        // Running computeScroll after the time has advanced lets the drawer's slide finish, as
        // drawn frames would.
        drawer.computeScroll();
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // bgColor colors the bar, inverseColor the avatar text and fontColor the tab labels.
        // webviewY 0 makes the content align to the parent top, under the bar.
        a.configNav("a", new Gson().fromJson("{\"bgColor\":\"#336699\",\"fontColor\":\"#FFFFFF\",\"inverseColor\":\"#FF0000\",\"webviewY\":0}", ToolbarStyleBean.class));
        assertEquals(0xFF336699, ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
        assertEquals(0xFFFF0000, ((TextView) a.findViewById(R.id.id_main_title_icon_text)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) tabs(a).getChildAt(0)).getCurrentTextColor());
        RelativeLayout.LayoutParams content = (RelativeLayout.LayoutParams) a.findViewById(R.id.ly_content).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, content.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        // The same LayoutParams object is checked again, so configNav must change the existing
        // params in place. webviewY 1 places the content below the bar.
        a.configNav("b", new Gson().fromJson("{\"hidden\":true,\"webviewY\":1}", ToolbarStyleBean.class));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(R.id.id_main_title_rl, content.getRule(RelativeLayout.BELOW));
        // An unparseable color must be handled without throwing; the test asserts nothing else for
        // it.
        a.configNav("c", new Gson().fromJson("{\"bgColor\":\"blue-ish\"}", ToolbarStyleBean.class));

        post(ScanZingEvent.class, "{\"sn\":\"3\"}");
        // The camera was never granted in this test, so a scan request from the page asks for it
        // with 905.
        assertEquals(905, shadowOf(a).getLastRequestedPermission().requestCode);
        // Logout must open the login screen and clear the saved token.
        post(AppLogoutEvent.class, "{}");
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SpUtils.get("token", ""));
    }

    @Test
    public void shareGoesToWeComOrWeChatAsTapped() {
        login(LI);
        open(new Intent());
        // Waiting until the update dialog is shown means the dialog found after the ShareEvent is
        // the share dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        String text = "{\"msg\":{\"shareType\":\"text\",\"title\":\"通知\",\"description\":\"明日停诊\"}}";
        post(ShareEvent.class, text);
        ShadowDialog.getLatestDialog().findViewById(R.id.qywx_share).performClick();
        Intent wecom = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.wework", wecom.getPackage());
        // Title and description are joined with a newline into the text sent to WeCom.
        assertEquals("通知\n明日停诊", wecom.getStringExtra(Intent.EXTRA_TEXT));
        post(ShareEvent.class, text);
        ShadowDialog.getLatestDialog().findViewById(R.id.pengyouquan).performClick();
        // WeChat is not installed under the test, so the WeChat option only toasts.
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushedAppMessageAsksForOverlayThenScrollsOverOtherApps() {
        login(LI);
        PortalMainScreenActivity a = open(new Intent());
        ServiceController<WebsocketsService> socket = Robolectric.buildService(WebsocketsService.class).create();
        // The push is retried until the stub reports one delivery, which means the socket service
        // had connected.
        waitFor(() -> http("/stub/push", "", "{\"content\":\"停诊通知\"}").contains("\"sent\":1"));
        // Without overlay permission, the screen sends the user to the overlay settings page with
        // request code 2003.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null && shadowOf(a).peekNextStartedActivityForResult().requestCode == 2003);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.intent.getAction());
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.txt_overlay_permission_deny), ShadowToast.getTextOfLatestToast());
        ShadowSettings.setCanDrawOverlays(true);
        // A push body that is not JSON must not stop the next, valid push from being shown.
        http("/stub/push", "", "not json");
        http("/stub/push", "", "{\"content\":\"停诊通知\"}");
        // The message appears as a TextView added straight to the window manager, that is, drawn
        // over other apps.
        waitFor(() -> ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews().stream().anyMatch(v -> v instanceof TextView && "停诊通知".contentEquals(((TextView) v).getText())));
        socket.destroy();
    }
}
