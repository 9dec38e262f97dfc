/*
 * Shared setup for PortalMainScreenActivity tests: a test logs in over plain HTTP with login(),
 * which stores the token through ProtalUtils, then open() runs LoadingActivity until it starts its
 * next screen and builds the main screen from that intent. Every main screen built through start()
 * is recorded in opened and torn down after the test. The other helpers reach the tab bar, the
 * top-right buttons, the side and tab WebViews, the JS bridge, combined logs and shown dialogs.
 */
package com.dorsanix.portal.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.portal.R;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.activity.LoadingActivity;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Opens the portal main screen after a login at the backend stand-in; closes every screen it opened. */
abstract class PortalMainScreenBaseTest extends BackendTestBase {
    /**
     * Phone numbers of the two accounts used here; login picks the password value by comparing the
     * phone with ZHANG.
     */
    static final String ZHANG = "13800000001", LI = "13800000002";
    /**
     * Controllers of every screen built with start(), in start order; closeScreens walks them
     * after each test, and subclasses use the first one as the screen under test.
     */
    final List<ActivityController<PortalMainScreenActivity>> opened = new ArrayList<>();

    @Before
    public void consented() {
        ((MyApplication) app()).initData();
    }

    @After
    public void closeScreens() {
        // Pausing, stopping and destroying each screen ends its lifecycle before the next test
        // begins.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Uses a new OkHttpClient rather than the app's; the token header is always sent, empty when
     * there is none, and a non-null json turns the GET into a JSON POST.
     */
    static String http(String path, String token, String json) {
        Request.Builder r = new Request.Builder().url(server.url() + path).header("token", token);
        if (json != null) r.post(RequestBody.create(MediaType.parse("application/json"), json));
        try {
            return new OkHttpClient().newCall(r.build()).execute().body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Signs in as the login screen does (LI's password is the weak one) and keeps the token. */
    static String login(String phone) {
        // Any phone other than ZHANG is sent the second password value.
        String pw = phone.equals(ZHANG) ? "1a64a010767f0725fb52111b0a9e9f84" : "e10adc3949ba59abbe56e057f20f883e";
        String answer = http("/api/login/password", "", "{\"userName\":\"" + phone + "\",\"password\":\"" + pw + "\"}");
        // Reads serviceResult.token from the answer; an answer without it makes this throw and
        // fails the test.
        String token = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("serviceResult").get("token").getAsString();
        ProtalUtils.getInstance().saveTokenForKindsOfProducts(token);
        return token;
    }

    /** LoadingActivity after a login (it closes), then the main screen it opens, with its tabs. */
    PortalMainScreenActivity open(Intent loadingIntent) {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, loadingIntent).setup();
        // LoadingActivity starts its next screen asynchronously; once an intent is queued it is
        // closed, and the queued intent is taken to target PortalMainScreenActivity.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        loading.pause().stop().destroy();
        PortalMainScreenActivity a = start(shadowOf(app()).getNextStartedActivity());
        // Tabs appear only after the menu loads on another thread.
        waitFor(() -> tabs(a).getChildCount() > 0);
        return a;
    }

    PortalMainScreenActivity start(Intent intent) {
        opened.add(Robolectric.buildActivity(PortalMainScreenActivity.class, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    static RadioGroup tabs(PortalMainScreenActivity a) {
        return a.findViewById(R.id.tabs_rg);
    }

    static RecyclerView right(PortalMainScreenActivity a) {
        return a.findViewById(R.id.id_main_top_right_rl);
    }

    static WebView side(PortalMainScreenActivity a) {
        return (WebView) ((ViewGroup) a.findViewById(R.id.main_layout)).getChildAt(0);
    }

    static WebView tab(PortalMainScreenActivity a, String webAppId) {
        return (WebView) a.getSupportFragmentManager().findFragmentByTag(webAppId).getView();
    }

    static File files(String path) {
        return new File(app().getFilesDir(), path);
    }

    static WebJsFunction bridge(WebView page) {
        return (WebJsFunction) shadowOf(page).getJavascriptInterface("DorsanixJsApi");
    }

    /** A page's call through DorsanixJsApi; returns the answer that page gets. */
    static String ask(WebView page, String json) {
        String before = shadowOf(page).getLastEvaluatedJavascript();
        bridge(page).webCallApp(json);
        // Compares references, not text: waits until the shadow records a script object other than
        // the one seen before the call.
        waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != before);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    static String logs() {
        // Joins the server's uploaded logs with the local LogUtils records as JSON and strips
        // backslashes so escaped quotes match plain search text.
        return (http("/stub/logs", "", null) + GsonUtils.getInstance().toJson(LogUtils.getInstance().queryAll())).replace("\\", "");
    }

    static int count(String s, String part) {
        // part is a regex; limit -1 keeps trailing empty pieces, so "aXbX" split on "X" gives
        // ["a","b",""], length 3, count 2.
        return s.split(part, -1).length - 1;
    }

    static long dialogsSaying(String text) {
        // Counts every dialog shown so far, dismissed or not, whose message view text equals text
        // exactly; dialogs without a message view are skipped.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) != null
                && text.contentEquals(((TextView) d.findViewById(android.R.id.message)).getText())).count();
    }

    static void idleFor(Duration d) {
        // Advances the main looper's clock by d, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
