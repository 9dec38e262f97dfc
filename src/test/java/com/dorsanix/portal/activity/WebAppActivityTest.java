/*
 * Tests for WebAppActivity, which opens one product sent as appMsg JSON. An online product loads
 * its web URL with the version taken from the backend, and an offline one loads its cached home
 * page from the saved package descriptor. Closing the screen, or a failure to find a home page or
 * to reach the gateway, clears that product's cached values and tokens and finishes the screen.
 * Package rows written to the product_package table are checked through a raw query.
 */
package com.dorsanix.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.databases.DBHelper;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.ProtalSqliteUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.portal.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WebAppActivityTest extends BackendTestBase {
    /** A product as pages send it; online 1 opens webUrl, 0 the cached home page (home null: none). */
    public static String product(String id, String name, int online, String home) {
        return "{\"args\":{\"id\":\"" + id + "\",\"productName\":\"" + name + "\",\"productType\":\"2\",\"usingOnlineUrl\":"
                + online + ",\"homeSourcePackageId\":\"sw_shop\",\"webUrl\":\"https://shop.example.com/index.html\""
                + (home == null ? "" : ",\"homeIndexUrl\":\"" + home + "\"") + "}}";
    }

    public static WebAppActivity open(String appMsg) {
        return Robolectric.buildActivity(WebAppActivity.class, new Intent().putExtra("appMsg", appMsg)).setup().get();
    }

    /** The product's page once loaded, null while none is shown. */
    public static WebView page(WebAppActivity activity) {
        // The page is the root view of the fragment placed in web_layout.
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.web_layout);
        return f == null ? null : (WebView) f.getView();
    }

    public static WebJsFunction bridge(WebAppActivity activity) {
        waitFor(() -> page(activity) != null);
        // The page exposes the bridge under the name DorsanixJsApi.
        return (WebJsFunction) shadowOf(page(activity)).getJavascriptInterface("DorsanixJsApi");
    }

    private static void seedCache() {
        // Seeds two products. Each has a list of keys under h5Cache-<id>, one value per key under
        // <id>-<key>, and a saved token under token_<id>.
        SpUtils.put("h5Cache-101", "[\"a\",\"b\"]");
        SpUtils.put("h5Cache-102", "[\"a\"]");
        for (String k : new String[]{"101-a", "101-b", "102-a"}) SpUtils.put(k, "v");
        SpUtils.put("token_101", "t101");
        SpUtils.put("token_102", "t102");
    }

    private static void assertCleared(WebAppActivity activity) {
        assertTrue(activity.isFinishing());
        // "||v|||t102" means both of product 101's values and its token are gone, along with the
        // current token, while product 102's value and token remain.
        assertEquals("||v|||t102", SpUtils.get("101-a", "") + "|" + SpUtils.get("101-b", "") + "|" + SpUtils.get("102-a", "")
                + "|" + SpUtils.get("token", "") + "|" + SpUtils.get("token_101", "") + "|" + SpUtils.get("token_102", ""));
    }

    private static PlistPackageBean pkg(String id, String version) {
        PlistPackageBean bean = new PlistPackageBean();
        bean.setSoftware_id(id);
        bean.setVersion(version);
        bean.setApp_package_name("shop");
        bean.setWebapp_url("https://shop.example.com/");
        // Writes the package descriptor to its file so the screen can read the cached package.
        FileUtils.saveDataToFile(bean, GsonUtils.getInstance().toJson(bean));
        return bean;
    }

    private static String rows() {
        StringBuilder s = new StringBuilder();
        // Each row becomes product:software:deleted, sorted by product and then by software, for
        // example "101:sw_shop:0".
        try (Cursor c = DBHelper.db().rawQuery("SELECT product_id, software_id, deleted FROM product_package ORDER BY 1, 2", null)) {
            while (c.moveToNext()) s.append(c.getString(0)).append(':').append(c.getString(1)).append(':').append(c.getInt(2)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void onlineProductOpensVersionedPageAndCloseClearsItsCache() {
        seedCache();
        // Cached version 0.9 must be replaced by version 1.0.0 from the backend.
        pkg("sw_shop", "0.9");
        ProtalSqliteUtils.getInstance().insertOrUpdate("101", pkg("sw_old", "1"));
        WebAppActivity activity = open(product("101", "商城", 1, null));
        assertEquals("101", ProtalUtils.getInstance().getPortalH5ToAppBean().getArgs().getId());
        // Opening a product makes its saved token the current one.
        assertEquals("t101", SpUtils.get("token", ""));
        assertEquals("商城", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        waitFor(() -> page(activity) != null);
        assertEquals("https://shop.example.com/1.0.0/index.html", shadowOf(page(activity)).getLastLoadedUrl());
        assertEquals("1.0.0", Utils.getPackageBean("sw_shop").getVersion());
        // The package already on record for product 101 is marked deleted, and the new package is
        // stored as live.
        assertEquals("101:sw_old:1 101:sw_shop:0", rows());
        activity.findViewById(R.id.close).performClick();
        assertCleared(activity);
        // clearH5Cache removes the remaining value and both key lists, but keeps product 102's
        // saved token.
        SpUtils.clearH5Cache();
        assertEquals("|||t102", SpUtils.get("102-a", "") + "|" + SpUtils.get("h5Cache-102", "") + "|" + SpUtils.get("h5Cache-101", "")
                + "|" + SpUtils.get("token_102", ""));

        // A web app whose host does not parse matches no product, not even one with no host.
        WebAppActivity plain = open(product("103", "诊所", 1, null).replace("https://shop.example.com/", ""));
        waitFor(() -> page(plain) != null);
        assertEquals("index.html", shadowOf(page(plain)).getLastLoadedUrl());
    }

    @Test
    public void localPackageProductStartsFromCachedDescriptor() {
        pkg("sw_shop", "1.0.0");
        ProtalSqliteUtils.getInstance().addProducts("101", "{\"id\":\"101\",\"homeIndexUrl\":\"/pages/home.html\"}");
        WebAppActivity activity = open(product("101", "商城", 0, null));
        idle();
        assertEquals("https://shop.example.com/pages/home.html", shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void missingHomeUrlOrFailedRequestClearsAndCloses() {
        seedCache();
        pkg("sw_shop", "1.0.0");
        // The cached record has no homeIndexUrl, so the offline product cannot be opened.
        ProtalSqliteUtils.getInstance().addProducts("101", "{\"id\":\"101\"}");
        WebAppActivity local = open(product("101", "商城", 0, null));
        assertEquals("资源已更新，请重新登录", ShadowToast.getTextOfLatestToast());
        assertCleared(local);

        seedCache();
        String gateway = System.getProperty("dorsanix.gateway");
        // Port 1 on localhost makes the product request fail; the real gateway is restored in
        // finally.
        System.setProperty("dorsanix.gateway", "http://127.0.0.1:1");
        try {
            WebAppActivity online = open(product("101", "商城", 1, null));
            waitFor(online::isFinishing);
            assertEquals("当前网络请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
            assertCleared(online);
        } finally {
            System.setProperty("dorsanix.gateway", gateway);
        }
    }
}
