/*
 * Robolectric tests that open PortalActivity against BackendServer and check its web-package
 * pipeline: downloading and unpacking H5 zips into files/App, caching the menu in MMKV, building
 * tabs, logging tab clicks, and answering page calls through the DorsanixJsApi bridge. The helper
 * open() builds the activity and waits for the sw_home fragment, while page() and js() find a
 * WebView and read the last script it ran. Within one test the files directory and MMKV carry over
 * between open() calls, so later steps build on what earlier ones left, and the static server's
 * broken set is shared by the whole class.
 */
package com.dorsanix.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.DownloadUtil;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.fileUtils.ZipTask;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.dorsanix.portal.R;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PortalActivityTest extends BackendTestBase {
    /**
     * MMKV key holding the cached menu JSON; tests rewrite its text to simulate an older or
     * differently shaped cache before reopening.
     */
    private static final String MENU = "DorsanixPortal_Client_AndroidtoolBarData";

    /** Opens the portal home and waits for its menu. */
    private static PortalActivity open() {
        // Menu and packages arrive from other threads, so setup alone is not enough; waitFor
        // drives the main looper until the sw_home fragment exists.
        PortalActivity a = Robolectric.buildActivity(PortalActivity.class).setup().get();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("sw_home") != null);
        return a;
    }

    private static String tab(PortalActivity a, int i) {
        return ((RadioButton) ((RadioGroup) a.findViewById(R.id.tabs_rg)).getChildAt(i)).getText().toString();
    }

    /**
     * A tab fragment's root view is its WebView; for the activity itself the first child of
     * main_menu_layout is taken as the side page.
     */
    private static WebView page(Object o) {
        return o instanceof Fragment ? (WebView) ((Fragment) o).getView()
                : (WebView) ((ViewGroup) ((PortalActivity) o).findViewById(R.id.main_menu_layout)).getChildAt(0);
    }

    /**
     * Bridge answers are read as the last script the page evaluated (window.appCallWeb calls);
     * null while none has run.
     */
    private static String js(Object o) {
        return shadowOf(page(o)).getLastEvaluatedJavascript();
    }

    private static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        return Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    /**
     * Synchronous GET through the given client returning the body text; an IOException becomes an
     * AssertionError so waitFor lambdas need no checked handling.
     */
    private static String get(OkHttpClient client, String url) {
        try {
            return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plants a cached home 1.0.0 zip holding plain text and an unpacked home 0.9.0, then expects
     * the first open to reach 100%, unpack home and mine 1.0.0 with content from the server,
     * delete the older version, leave Zip empty and show no error dialog.
     */
    @Test
    public void firstOpenDownloadsPackagesThenMenuIsCachedAndTabClicksLogged() throws Exception {
        File files = DorsanixCloudApplication.getApplicationsContext().getFilesDir();
        write(new File(DorsanixCloudApplication.getApplicationsContext().getCacheDir(), "home/1.0.0.zip"), "not the zip");
        write(new File(files, "App/home/0.9.0/index.html"), "old");
        PortalActivity a = open();
        assertEquals("正在加载资源(100.0%)", ((TextView) a.findViewById(R.id.loading_text)).getText().toString());
        assertTrue(new String(Files.readAllBytes(new File(files, "App/home/1.0.0/index.html").toPath()), StandardCharsets.UTF_8).contains("首页"));
        assertTrue(new File(files, "App/mine/1.0.0/index.html").exists());
        assertFalse(new File(files, "App/home/0.9.0").exists());
        assertEquals(0, new File(files, "Zip").list().length);
        assertNull(ShadowDialog.getLatestDialog());
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("sw_home");
        assertEquals("http://127.0.0.1:7650/home/1.0.0/index.html", shadowOf(page(home)).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:7650/mine/1.0.0/index.html", shadowOf(page(a)).getLastLoadedUrl());
        assertEquals("首页我的", tab(a, 0) + tab(a, 1));
        assertTrue(((RecyclerView) a.findViewById(R.id.id_main_top_right_rl)).getAdapter().getItemCount() > 0);
        ((RadioGroup) a.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
        idle();
        // The second-tab click must show sw_mine, hide sw_home and record a click log whose data
        // is the tab name.
        Fragment mine = a.getSupportFragmentManager().findFragmentByTag("sw_mine");
        assertTrue(mine.isVisible() && home.isHidden());
        assertTrue(LogUtils.getInstance().queryAll().get(0).args.contains("\"click\",\"data\":\"我的\""));

        // Packages recorded, menu cached: the same version keeps the cached tabs, a new one rebuilds them.
        MMKV mmkv = MMKV.defaultMMKV();
        // Same menu version with a renamed first tab: the reopened screen keeps the cached name,
        // and its loading text has no percentage because no package download ran.
        mmkv.encode(MENU, mmkv.decodeString(MENU).replace("首页", "旧首页"));
        PortalActivity b = open();
        assertEquals("正在加载资源", ((TextView) b.findViewById(R.id.loading_text)).getText().toString());
        assertEquals("旧首页", tab(b, 0));
        // Lowering the cached version to "0" while the server still answers "1" makes the screen
        // rebuild the tabs from the server, restoring 首页.
        mmkv.encode(MENU, mmkv.decodeString(MENU).replace("首页", "旧首页").replace("\"version\":\"1\"", "\"version\":\"0\""));
        assertEquals("首页", tab(open(), 0));

        // A tab with no page (type other than "2") leaves the shown page as it is.
        mmkv.encode(MENU, mmkv.decodeString(MENU).replace("\"name\":\"我的\",\"type\":\"2\"", "\"name\":\"我的\",\"type\":\"1\""));
        PortalActivity c = open();
        ((RadioGroup) c.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
        idle();
        assertTrue(c.getSupportFragmentManager().findFragmentByTag("sw_home").isVisible());
    }

    /**
     * Breaks both zip routes under client id NoModules and expects the corrupt-resource dialog, a
     * download-failure log on the server and an empty tab bar.
     */
    @Test
    public void failedDownloadShowsErrorAndFailedPackageListGoesToMenu() {
        DorsanixCloudApplication.getAppConfigDataBean().APP_CLIENT_ID = "NoModules";
        server.broken.add("/stub/zip/home");
        server.broken.add("/stub/zip/mine");
        try {
            PortalActivity a = Robolectric.buildActivity(PortalActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("资源文件已损坏，请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            // The failure log is uploaded asynchronously, so the test polls the server's
            // /stub/logs until it shows up.
            waitFor(() -> get(Http.getInstance().client, server.url() + "/stub/logs").contains("H5资源包下载失败"));
            assertEquals(0, ((RadioGroup) a.findViewById(R.id.tabs_rg)).getChildCount());

            // With the webapps list failing and mine still broken, nothing is unpacked for home,
            // yet the menu still shows 首页 and the module-purview failure toast appears.
            server.broken.add("/api/portal/webapps");
            server.broken.remove("/stub/zip/home");
            PortalActivity b = open();
            assertFalse(new File(b.getFilesDir(), "App/home").exists());
            assertEquals("首页", tab(b, 0));
            assertEquals(b.getString(R.string.txt_query_third_module_purview_failed), ShadowToast.getTextOfLatestToast());

            // A package that is not forced and fails to download is left out; the menu still comes.
            server.broken.remove("/api/portal/webapps");
            assertEquals("我的", tab(open(), 1));
        } finally {
            // The server is static and shared by the class, so broken routes are cleared even when
            // an assertion fails.
            server.broken.clear();
        }
    }

    @Test
    public void pageBridgeAnswersTheAskingPage() {
        PortalActivity a = open();
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("sw_home");
        WebJsFunction side = (WebJsFunction) shadowOf(page(a)).getJavascriptInterface("DorsanixJsApi");
        side.webCallApp("{\"sn\":\"7\",\"command\":\"getAppInfo\"}");
        idle();
        // The side page asked getAppInfo with sn 7; its answer is a window.appCallWeb call
        // carrying that sn, the sw_home id and version 1.0.0.
        assertTrue(js(a).startsWith("window.appCallWeb(\"7\",") && js(a).contains("sw_home") && js(a).contains("1.0.0"));
        ((WebJsFunction) shadowOf(page(home)).getJavascriptInterface("DorsanixJsApi")).webCallApp("{\"sn\":\"8\",\"command\":\"getAppInfo\"}");
        idle();
        // The home tab's sn 8 call is answered in the home WebView, while the side page's last
        // script stays the sn 7 answer.
        assertTrue(js(home).startsWith("window.appCallWeb(\"8\",") && js(a).startsWith("window.appCallWeb(\"7\","));

        // getAppProxyData forwards the request to the backend path and answers from another
        // thread, hence waitFor; the toolbar body contains siderbars.
        side.webCallApp("{\"sn\":\"9\",\"command\":\"getAppProxyData\",\"args\":{\"url\":\"/api/portal/toolbar\",\"data\":{}}}");
        waitFor(() -> js(a).startsWith("window.appCallWeb(\"9\","));
        assertTrue(js(a).contains("siderbars"));

        PortalActivity other = open();
        Robolectric.buildService(WebsocketsProxyService.class).create().startCommand(0, 1);
        // With the websocket proxy service started, webCallAppV2 answers with sn and command
        // joined by a comma and a trailing "2" argument, and the second screen's page receives no
        // script.
        side.webCallAppV2("{\"sn\":\"10\",\"command\":\"getAppProxyData\",\"args\":{\"url\":\"/api/portal/thirdModulePurview?clientId=DorsanixPortal_Client_Android\",\"data\":{}}}");
        waitFor(() -> js(a).startsWith("window.appCallWeb(\"10,getAppProxyData\","));
        assertTrue(js(a).contains("scan") && js(a).endsWith(",\"2\")"));
        assertNull(js(other));

        // cmdOpenNewWindow starts a WebViewCryActivity; building it from the started intent shows
        // that it loads the given URL.
        side.webCallApp("{\"sn\":\"11\",\"command\":\"cmdOpenNewWindow\",\"args\":{\"url\":\"http://127.0.0.1:7650/mine/1.0.0/index.html\"}}");
        idle();
        Intent open = shadowOf(a).getNextStartedActivity();
        WebViewCryActivity w = Robolectric.buildActivity(WebViewCryActivity.class, open).setup().get();
        WebView view = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:7650/mine/1.0.0/index.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void packageFilesAndNetworkRules() throws Exception {
        File files = DorsanixCloudApplication.getApplicationsContext().getFilesDir();
        // A missing file gives an empty MD5 string rather than an exception.
        assertEquals("", FileUtils.getFileMD5(new File(files, "none.zip")));
        assertFalse(FileUtils.isUnzipped(new File(files, "App/none")));

        PlistPackageBean bean = new PlistPackageBean(), same = new PlistPackageBean();
        bean.setSoftware_id("sw");
        bean.setVersion("1");
        bean.setZip_path(server.url() + "/stub/zip/none");
        same.setSoftware_id("sw");
        same.setVersion("1");
        // The beans differ in zip_path yet are expected equal, and unequal once the versions
        // differ, so equality rests on software_id and version.
        assertEquals(bean, same);
        same.setVersion("2");
        assertNotEquals(bean, same);

        List<String> got = new ArrayList<>();
        File dir = new File(files, "App/bad/1");
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + ":" + msg.getData().getString("error"));
            }
        };
        // Unzipping a text file reports through the handler with what 10003 and an error text, and
        // downloading an unknown zip path reports a 404 through onError; both finish off the main
        // thread in no fixed order.
        new ZipTask(write(new File(files, "bad.zip"), "not a zip").getPath(), dir.getPath(), bean, handler).execute();
        DownloadUtil.getInstance().downloadSingleFile(bean, files + "/Zip", new DownloadUtil.DownloadCallBack() {
            @Override
            public void onSuccess(PlistPackageBean b, String path) {
                got.add(path);
            }

            @Override
            public void onError(String msg) {
                got.add(msg);
            }
        });
        waitFor(() -> got.size() == 2);
        assertTrue(got.toString(), got.stream().anyMatch(s -> s.startsWith("10003:")) && got.stream().anyMatch(s -> s.contains("404")));
        // Neither the failed unzip target nor a partial download file may remain.
        assertFalse(dir.exists() || new File(files, "Zip/none").exists());

        String path = "/api/portal/thirdModulePurview?clientId=DorsanixPortal_Client_Android";
        // While dorsanix.gateway is set, the app client still sends a request for the unresolvable
        // gateway.invalid host to the server.
        assertTrue(get(Http.getInstance().client, "http://gateway.invalid" + path).contains("scan"));
        // Without the property, the api client is expected to reach the server through SERVICE_URL
        // even though localhost is the requested host.
        System.clearProperty("dorsanix.gateway");
        try {
            DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL = server.url();
            assertTrue(get(Http.getInstance().api, "http://localhost" + path).contains("scan"));
        } finally {
            // Restores the property for the remaining tests and for stopServer.
            System.setProperty("dorsanix.gateway", server.url());
        }
    }
}
