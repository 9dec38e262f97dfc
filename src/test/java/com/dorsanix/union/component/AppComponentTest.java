/*
 * Tests the "AppComponent" web bridge by calling each of its actions from a background thread, as
 * a page would, and checking what comes back. The checks cover the activities started (read from
 * Robolectric's started-activity queue), the events posted on the default EventBus, the locally
 * stored product list, and the requests made to the backend stub behind `server`. `setUp`
 * registers this class for events and opens a web app for product 101. All later `page` calls go
 * through that app's bridge, so `events` only holds what each test posts.
 */
package com.dorsanix.union.component;

import static com.dorsanix.portal.activity.WebAppActivityTest.bridge;
import static com.dorsanix.portal.activity.WebAppActivityTest.open;
import static com.dorsanix.portal.activity.WebAppActivityTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.cloudbutler.bean.event.ShowFileDialog;
import com.dorsanix.portal.activity.PortalActivity;
import com.dorsanix.portal.activity.WebAppActivity;
import com.dorsanix.portal.activity.WelcomeActivity;
import com.dorsanix.union.MyApplicationHelper;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.activity.LoginActivity;
import com.dorsanix.union.activity.RegisterActivity;
import com.dorsanix.union.bean.ShowMainFragment;
import com.dorsanix.union.bean.UpdateUI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AppComponentTest extends BackendTestBase {
    /**
     * Events may be added on whichever thread posts them, including the bridge-call thread, while
     * the test thread reads the list, so a copy-on-write list is used.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private WebJsFunction js;

    /**
     * A parameter of type Object makes EventBus, which matches superclasses by default, deliver
     * every event posted on the default bus here.
     */
    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // This runs before the web app is opened, so the bridge below is built on initialised
        // application data.
        MyApplicationHelper.getInstance().getApplication().initData();
        EventBus.getDefault().register(this);
        // Later `page` calls all go through this bridge, even after a test opens and bridges
        // another web app.
        js = bridge(open(product("101", "商城", 1, null)));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Runs the call on another thread, as the WebView's JavaBridge thread does, while the main looper runs. */
    private static JSONObject call(Callable<String> call) throws Exception {
        FutureTask<String> task = new FutureTask<>(call);
        new Thread(task).start();
        // `get()` is only reached once the task is done, so it never blocks the test thread, which
        // keeps the main looper running while waiting.
        waitFor(task::isDone);
        // Every action answers with a JSON string; the tests read its `success`, `errorMessage`
        // and `data` fields.
        return JSON.parseObject(task.get());
    }

    private JSONObject page(String action, String data) throws Exception {
        return call(() -> js.callComponent("AppComponent", action, data));
    }

    private static Intent started(Class<?> screen) {
        // Each call consumes one queued start, so checks must follow the order of the actions; if
        // nothing was started the intent is null and `getComponent` throws.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private JSONArray products() throws Exception {
        // `allProducts` is itself a JSON string, so it is parsed a second time into an array.
        return JSON.parseArray(page("getLocalProducts", null).getJSONObject("data").getString("allProducts"));
    }

    private String ids() throws Exception {
        StringBuilder s = new StringBuilder();
        JSONArray all = products();
        // Each id is followed by a space, so ids 102 and 101 give "102 101 ".
        for (int i = 0; i < all.size(); i++) s.append(all.getJSONObject(i).getString("id")).append(' ');
        return s.toString();
    }

    private static String list(String... ids) {
        StringBuilder s = new StringBuilder("{\"args\":{\"list\":[");
        // A comma is added unless the builder still ends at '['; `list("102","101")` gives
        // {"args":{"list":[{"id":"102"},{"id":"101"}]}} and `list()` gives an empty list.
        for (String id : ids) s.append(s.charAt(s.length() - 1) == '[' ? "" : ",").append("{\"id\":\"").append(id).append("\"}");
        return s.append("]}}").toString();
    }

    private static String http(String path, String body, String token) throws Exception {
        Request.Builder r = new Request.Builder().url(server.url() + path).header("token", token);
        // Without a body the request stays a GET; the token header is sent even when it is empty,
        // as in the login call.
        if (body != null) r.post(RequestBody.create(MediaType.parse("application/json"), body));
        return new OkHttpClient().newCall(r.build()).execute().body().string();
    }

    @Test
    public void pageNavigationActionsOpenTheirScreens() throws Exception {
        String shop = product("101", "商城", 1, null), clinic = product("102", "诊所", 1, null);
        // With no flags in the data, the login intent gets exactly FLAG_ACTIVITY_NEW_TASK, and the
        // product JSON itself is passed as appMsg.
        assertTrue(page("showLoginActivity", shop).getBoolean("success"));
        Intent login = started(LoginActivity.class);
        assertEquals(shop, login.getStringExtra("appMsg"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        page("showWelcomeActivity", null);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started(WelcomeActivity.class).getFlags());
        page("showRegistActivity", null);
        assertEquals(4, started(RegisterActivity.class).getIntExtra("wxband", 0));
        page("showLoadingActivity", clinic);
        Intent loading = started(LoadingActivity.class);
        assertEquals(clinic, loading.getStringExtra("appMsg"));
        assertTrue(loading.getBooleanExtra("login", false));
        page("showPortalActivity", null);
        started(PortalActivity.class);
        page("openWebApp", clinic);
        // The second web app's appMsg is the clinic product, and opening it sets the portal bean's
        // id to 102.
        WebAppActivity second = open(started(WebAppActivity.class).getStringExtra("appMsg"));
        assertEquals("102", ProtalUtils.getInstance().getPortalH5ToAppBean().getArgs().getId());
        // The returned bridge is not kept, so the three calls below still go through `js`.
        bridge(second);
        page("showMainFragment", null);
        page("updateUi", "{\"isVisible\":true}");
        page("showFileDialog", "{\"showDialog\":false}");
        // The count is exact: any other event posted since `setUp` registered this class would
        // make it fail.
        assertEquals(3, events.size());
        assertTrue(events.get(0) instanceof ShowMainFragment && events.get(1) instanceof UpdateUI && events.get(2) instanceof ShowFileDialog);
    }

    @Test
    public void callersFlagsAreUsedAndOnlyThePortalAppPassesTheProductToLogin() throws Exception {
        // Caller flags given in the data replace the default NEW_TASK flag, here for login,
        // welcome and portal alike.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        String withFlags = "{\"flags\":" + flags + "}";
        page("showLoginActivity", withFlags);
        Intent login = started(LoginActivity.class);
        assertEquals(flags, login.getFlags());
        // The raw data, not a product, is still passed on as appMsg.
        assertEquals(withFlags, login.getStringExtra("appMsg"));
        page("showWelcomeActivity", withFlags);
        assertEquals(flags, started(WelcomeActivity.class).getFlags());
        page("showPortalActivity", withFlags);
        assertEquals(flags, started(PortalActivity.class).getFlags());
        // With this process name set, the same action starts login with no appMsg extra.
        DorsanixCloudApplication.getAppConfigDataBean().APP_PROCESS_NAME = "com.dorsanix.client";
        page("showLoginActivity", "{}");
        assertNull(started(LoginActivity.class).getStringExtra("appMsg"));
    }

    @Test
    public void localProductsAreAddedOrderedAndDeleted() throws Exception {
        // The product list starts empty after `initData`.
        assertEquals("[]", page("getLocalProducts", null).getJSONObject("data").getString("allProducts"));
        assertTrue(page("addProduct", product("101", "商城", 1, null)).getJSONObject("data").getBoolean("result"));
        page("addProduct", product("102", "诊所", 1, null));
        // Adding an existing id replaces that entry in place: 101 stays first, with the new name
        // and the web URL given by `product`.
        page("addProduct", product("101", "新商城", 1, null));
        JSONObject first = products().getJSONObject(0);
        assertEquals("101|新商城|https://shop.example.com/index.html", first.getString("id") + "|" + first.getString("productName") + "|" + first.getString("webUrl"));
        page("updateProductOrder", list("102", "101"));
        // Neither an empty list nor data without args changes the stored order, so "102 101 "
        // stays.
        page("updateProductOrder", list());
        page("updateProductOrder", "{}");
        assertEquals("102 101 ", ids());
        // Deletion matches by id alone; an empty name still removes 102.
        assertTrue(page("deleteProduct", product("102", "", 1, null)).getJSONObject("data").getBoolean("result"));
        assertEquals("101 ", ids());
    }

    @Test
    public void serverActionsSwitchOrganizeAndLogOutEverywhere() throws Exception {
        // The test logs in to the stub directly with the password's MD5 and stores the token where
        // the component reads it.
        String token = JSON.parseObject(http("/api/login/password", "{\"userName\":\"13800000001\",\"password\":\"1a81b6235e4b07fa2b851210dd1cf7f3\"}", ""))
                .getJSONObject("serviceResult").getString("token");
        SpUtils.put("token", token);
        assertTrue(page("changeYgjStaffOrganize", "{\"organizeId\":\"org2\",\"caOrganizeId\":\"ca2\"}").getBoolean("success"));
        // The server's own organisation list must now mark org2 as current, not just the
        // component's reply.
        assertTrue(http("/api/user/doctorOrganizes", null, token).contains("\"id\":\"org2\",\"caid\":\"ca2\",\"name\":\"第二医院\",\"current\":true"));
        // The server's error for an organisation the user does not belong to is passed through as
        // `errorMessage`.
        assertEquals("您不属于该机构", page("changeYgjStaffOrganize", "{\"organizeId\":\"org9\"}").getString("errorMessage"));

        assertTrue(page("loseLoginAllByToken", "{\"token\":\"" + token + "\"}").getBoolean("success"));
        // Logging out with an explicit token shows no toast; afterwards the token is rejected with
        // the expired-login message.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("登录已失效,请重新登录", page("changeYgjStaffOrganize", "{\"organizeId\":\"org1\"}").getString("errorMessage"));
        // With no data, the same action shows that message as a toast instead.
        page("loseLoginAllByToken", null);
        assertEquals("登录已失效,请重新登录", ShadowToast.getTextOfLatestToast());

        // Pointing the gateway at an address the call cannot connect to yields the network-failure
        // message; the finally block restores `server.url()` so later tests still reach the stub.
        System.setProperty("dorsanix.gateway", "http://127.0.0.1:1");
        try {
            assertEquals("网络连接失败,请检查网络", page("changeYgjStaffOrganize", "{\"organizeId\":\"org1\"}").getString("errorMessage"));
        } finally {
            System.setProperty("dorsanix.gateway", server.url());
        }
    }
}
