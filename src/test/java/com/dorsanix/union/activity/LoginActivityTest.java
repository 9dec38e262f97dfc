/*
 * Exercises LoginActivity through LoginTestBase and the backend. It covers SMS and password login
 * for portal products, remembered credentials, the weak-password route to ResetPwdActivity and
 * guest login in the non-portal app. It also covers agreement links and the StringUtils, SpUtils
 * and ProtalUtils rules the screen relies on. login() opens the screen with an appMsg from
 * product(), whose id "p" + type + online sets the per-product keys such as token_p21 and
 * password_p20. Several tests change the shared config through config() and nonPortal().
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.client.component.bean.PortalH5ToAppBean;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.portal.activity.WebAppActivity;
import com.dorsanix.portal.httpservice.UrlHelper;
import com.dorsanix.union.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class LoginActivityTest extends LoginTestBase {
    /**
     * Passing null still puts the "appMsg" key, with a null value; the non-portal tests use this.
     */
    private static LoginActivity login(String appMsg) {
        return open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("appMsg", appMsg));
    }

    @Test
    public void smsCodeLoginOpensOnlineProductWithItsToken() {
        // Online product "p21" goes straight to WebAppActivity.
        LoginActivity a = login(product("2", 1));
        TextView send = a.findViewById(R.id.sendSms);
        // With the agreement box unticked, the first send raises the privacy dialog. Agreeing
        // ticks the box and carries on, so the empty-number toast follows.
        click(a, R.id.sendSms);
        privacy(true);
        assertTrue(((CheckBox) a.findViewById(R.id.id_login_check_btn)).isChecked());
        assertEquals("手机号码不能为空", toast());
        // Ten digits fail the format check; the eleven-digit number below passes it.
        type(a, R.id.username, "1380000000");
        click(a, R.id.sendSms);
        assertEquals("手机号码格式不正确", toast());
        type(a, R.id.username, "13800000001");
        click(a, R.id.sendSms);
        waitToast("验证码已发送");
        // After the send, the button shows its countdown text and stays disabled.
        idleFor(1);
        assertEquals("60秒后重新获取", send.getText().toString());
        assertFalse(send.isEnabled());
        // performClick runs the listener even on a disabled view. The server's rate-limit answer
        // then re-enables the button.
        click(a, R.id.sendSms);
        waitToast("验证码发送过于频繁,请稍后再试");
        assertTrue(send.isEnabled());
        // A wrong code is rejected by the server, not on the screen, hence waitToast.
        type(a, R.id.password_and_code, "12");
        click(a, R.id.login);
        waitToast("验证码错误或已过期");
        type(a, R.id.password_and_code, server.smsCode("13800000001"));
        click(a, R.id.login);
        Intent next = next(a);
        assertEquals(WebAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("appMsg").contains("\"id\":\"p21\""));
        String token = (String) SpUtils.get("token", "");
        assertEquals(32, token.length());
        // The same token is also stored under the product's own key, token_ + id.
        assertEquals(token, SpUtils.get("token_p21", ""));
    }

    @Test
    public void passwordLoginRemembersPerProductAndSendsWeakPasswordsToReset() {
        // Offline product "p20" goes through LoadingActivity instead.
        LoginActivity a = login(product("2", 0));
        click(a, R.id.id_login_check_btn);
        // Switches to password mode: the label changes to offer SMS login again, and the send
        // button is hidden.
        click(a, R.id.id_login_setPwd);
        assertEquals("使用验证码登录", ((TextView) a.findViewById(R.id.id_login_setPwd)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.sendSms).getVisibility());
        type(a, R.id.username, "13800000001");
        type(a, R.id.password_and_code, "Abc12346");
        click(a, R.id.login);
        waitToast("用户名或密码错误");
        // The remember box is ticked only before the correct attempt, which is the one whose
        // details are saved.
        click(a, R.id.cb_remember_pwd);
        type(a, R.id.password_and_code, "Abc12345");
        click(a, R.id.login);
        Intent next = next(a);
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("login", false) && next.getStringExtra("appMsg").contains("p20"));
        assertEquals(SpUtils.get("token", ""), SpUtils.get("token_p20", ""));

        // A new screen for the same product restores the ticked box and the username.
        LoginActivity b = login(product("2", 0));
        assertTrue(((CheckBox) b.findViewById(R.id.cb_remember_pwd)).isChecked());
        assertEquals("13800000001", text(b, R.id.username));
        click(b, R.id.id_login_setPwd);
        // The remembered password is stored as the MD5 of the plain text, under password_p20.
        assertEquals(HeaderUtils.md5("Abc12345"), SpUtils.get("password_p20", ""));
        // A weak password on an unticked screen first raises the privacy dialog, then the reset
        // DialogFragment. Confirming that dialog opens ResetPwdActivity.
        type(b, R.id.username, "13800000002");
        type(b, R.id.password_and_code, "123456");
        click(b, R.id.login);
        privacy(true);
        waitFor(() -> b.getSupportFragmentManager().findFragmentByTag("LoginActivity-ResetPwdDialog") != null);
        ok(dialog(b, "LoginActivity-ResetPwdDialog"));
        assertEquals(ResetPwdActivity.class.getName(), next(b).getComponent().getClassName());
        // This login ended in the reset dialog, and userName_p20 still holds the remembered first
        // number.
        assertEquals("13800000001", SpUtils.get("userName_p20", ""));
    }

    @Test
    public void nonPortalRemembersPasswordAndGuestLogsInByDevice() {
        // In the non-portal app, remembered values use keys without a product suffix, such as
        // "password".
        nonPortal();
        LoginActivity a = login(null);
        click(a, R.id.id_login_check_btn);
        click(a, R.id.id_login_setPwd);
        click(a, R.id.cb_remember_pwd);
        type(a, R.id.username, "13800000001");
        type(a, R.id.password_and_code, "Abc12345");
        click(a, R.id.login);
        Intent next = next(a);
        assertTrue(next.getBooleanExtra("login", false));
        String token = (String) SpUtils.get("token", "");
        assertEquals(32, token.length());
        LoginActivity b = login(null);
        assertEquals("13800000001", text(b, R.id.username));
        assertEquals(HeaderUtils.md5("Abc12345"), SpUtils.get("password", ""));
        click(b, R.id.id_login_setPwd);
        // The remembered number and password fill the fields, so login succeeds without typing
        // once privacy is agreed.
        click(b, R.id.login);
        privacy(true);
        assertTrue(next(b).getBooleanExtra("login", false));
        b = login(null);
        click(b, R.id.tv_guest_login);
        assertEquals(LoadingActivity.class.getName(), next(b).getComponent().getClassName());
        assertTrue((Boolean) SpUtils.get("isVisitor", false));
        // Passing the old token as the default means a missing key would fail too, so a new token
        // must have been stored.
        assertNotEquals(token, SpUtils.get("token", token));
        // Turning isShowGuestLogin off hides the guest button with GONE.
        config().isShowGuestLogin = false;
        assertEquals(View.GONE, login(null).findViewById(R.id.tv_guest_login).getVisibility());
    }

    @Test
    public void agreementLinksOpenTheProductsPages() {
        // Product type "1" uses the XIAOKE_NAME pages.
        LoginActivity a = login(product("1", 0));
        assertEquals(UrlHelper.getXieyi(UrlHelper.XIAOKE_NAME), link(a, R.id.id_tv_user_xieyi));
        assertEquals(UrlHelper.getYinsiURL(UrlHelper.XIAOKE_NAME), link(a, R.id.id_tv_user_yinsi));
        click(a, R.id.id_tv_user_zhuce);
        RegisterActivity r = open(RegisterActivity.class, next(a));
        assertEquals(UrlHelper.getXieyi(UrlHelper.XIAOKE_NAME), link(r, R.id.id_tv_user_xieyi_regist));
        // The RegisterActivity already open resolves its link under YUNGUANJIA_NAME after the
        // config change, so the lookup happens at click time.
        nonPortal();
        config().APP_TYPE = UrlHelper.YUN_GUANJIA_APP_TYPE;
        assertEquals(UrlHelper.getYinsiURL(UrlHelper.YUNGUANJIA_NAME), link(r, R.id.id_tv_user_yinsi_regist));
        // WebViewCryActivity loads its "url" extra into the WebView that is the first child of the
        // content view.
        Intent page = new Intent().putExtra("url", link(login(null), R.id.id_tv_user_xieyi));
        WebViewCryActivity w = open(WebViewCryActivity.class, page);
        WebView view = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(UrlHelper.getXieyi(UrlHelper.YUNGUANJIA_NAME), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void rulesTheLoginScreensRestOn() {
        assertTrue(StringUtils.isMobileNO("13800000001"));
        // Rejected inputs: 10 digits, 12 digits, a first digit other than 1, a letter, and null.
        for (String bad : new String[]{"1380000000", "138000000012", "23800000001", "1380000000a", null}) {
            assertFalse(bad, StringUtils.isMobileNO(bad));
        }
        // Accepted: 8 and 20 characters with letters and digits; the second has no capitals and
        // does have symbols.
        assertTrue(StringUtils.isStrongPasswd("Abc12345") && StringUtils.isStrongPasswd("a1!b2@c3d4e5f6g7h8i9"));
        // Rejected inputs: 6 digits, 7 characters, letters only, digits only, 21 characters, and
        // null.
        for (String weak : new String[]{"123456", "Abc1234", "abcdefgh", "12345678", "Abc123456789012345678", null}) {
            assertFalse(weak, StringUtils.isStrongPasswd(weak));
        }
        // get returns a value of the default's type, and the missing key "s" gives back its
        // default "d".
        SpUtils.put("n", 3);
        SpUtils.put("b", true);
        SpUtils.put("l", 5L);
        assertEquals(Arrays.asList(3, true, 5L, "d"), Arrays.asList(SpUtils.get("n", 0), SpUtils.get("b", false), SpUtils.get("l", 0L), SpUtils.get("s", "d")));
        ProtalUtils p = ProtalUtils.getInstance();
        assertTrue(p.isPortalApp());
        // A portal app with no current product reports type 0.
        assertEquals(0, p.getProductType());
        p.saveTokenForKindsOfProducts("t0");
        int[] types = new int[3];
        // The pairs (1,0), (2,1) and (2,0) give types 1, 2 and 3. The plain "token" ends as the
        // last saved "t3", token_p10 keeps "t1", and the current product p20 reads "t3".
        String[][] kinds = {{"1", "0"}, {"2", "1"}, {"2", "0"}};
        for (int i = 0; i < 3; i++) {
            p.setCurrentProductDatas(GsonUtils.getInstance().fromJson(product(kinds[i][0], Integer.parseInt(kinds[i][1])), PortalH5ToAppBean.class));
            types[i] = p.getProductType();
            p.saveTokenForKindsOfProducts("t" + (i + 1));
        }
        assertArrayEquals(new int[]{1, 2, 3}, types);
        assertEquals(Arrays.asList("t3", "t1", "t3"), Arrays.asList(SpUtils.get("token", ""), SpUtils.get("token_p10", ""), p.getCurrentOpenProductsToken()));
        // An object survives a putObject/getObject round trip, and a missing key gives null.
        SpUtils.putObject("o", p.getPortalH5ToAppBean());
        assertEquals("p20", ((PortalH5ToAppBean) SpUtils.getObject("o")).getArgs().getId());
        assertNull(SpUtils.getObject("none"));
        // The same instance switches to non-portal, so isPortalApp reads the config on each call.
        nonPortal();
        assertFalse(p.isPortalApp());
    }

    /**
     * Takes the next started activity off the queue and returns its "url" extra.
     */
    private static String link(Activity a, int id) {
        click(a, id);
        return shadowOf(a).getNextStartedActivity().getStringExtra("url");
    }

    private static String text(LoginActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
