/*
 * Covers the login screen's third-party and one-click paths against the test backend: WeChat with
 * no client installed, WeCom authorization, and one-click login from the device's phone number.
 * login builds a fresh screen with the agreement box set as asked. loggedIn waits for the screen
 * to finish, checks that it started the loading screen with the login flag, and then asks the
 * backend whose organizations the stored token opens. wecom plays the WeCom app by broadcasting on
 * the scheme named in the request.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ThirdLoginTest extends BackendTestBase {
    /**
     * The Robolectric application, used here to broadcast WeCom answers and to grant phone-state
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static LoginActivity login(boolean agreed) {
        // setup() takes the screen through create, start and resume, so its views can be clicked
        // straight away.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.id_login_check_btn)).setChecked(agreed);
        return a;
    }

    /** Waits for the next screen and returns the user the stored token belongs to. */
    private static String loggedIn(LoginActivity a) throws Exception {
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("login", false));
        // The organizations endpoint answers for the user the token belongs to. Searching its body
        // for an id tells the tests which account was logged in.
        Request me = new Request.Builder().url(server.url() + "/api/user/organizations")
                .header("token", (String) SpUtils.get("token", "")).build();
        return new OkHttpClient().newCall(me).execute().body().string();
    }

    @Test
    public void wechatTapWithoutWechatInstalledSaysSo() {
        // Robolectric's package manager has no WeChat client installed, so the tap only toasts.
        login(true).findViewById(R.id.id_login_userwx_btn).performClick();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** Taps WeCom login and answers the request as the WeCom app does; returns the request. */
    private Intent wecom(LoginActivity a, int errCode, String code) {
        a.findViewById(R.id.id_login_qywx_btn).performClick();
        Intent req = shadowOf(a).getNextStartedActivity();
        // The screen listens for a broadcast on the scheme it put in the sch extra. As asserted
        // below, errCode 0 with a code is success, -1 is a cancel and 1 is a failure.
        app.sendBroadcast(new Intent(req.getStringExtra("sch")).putExtra("errCode", errCode).putExtra("code", code));
        // Runs the main looper so the screen's receiver handles the broadcast before this helper
        // returns.
        idle();
        return req;
    }

    @Test
    public void wecomLoginWithEachFreshCode() throws Exception {
        LoginActivity a = login(true);
        Intent req = wecom(a, 0, "ww_zhang.1");
        assertEquals("com.tencent.wework.AUTH", req.getAction());
        assertEquals("com.tencent.wework", req.getPackage());
        assertEquals("YOUR_WW_SCHEMA", req.getStringExtra("sch"));
        assertEquals("YOUR_WW_APP_ID", req.getStringExtra("appId"));
        assertEquals("YOUR_WW_AGENT_ID", req.getStringExtra("agentId"));
        assertTrue(loggedIn(a).contains("\"id\":\"13800000001\""));
        LoginActivity again = login(true);
        // A second screen uses a different code for the same account. Both rounds end logged in as
        // 13800000001.
        wecom(again, 0, "ww_zhang.2");
        assertTrue(loggedIn(again).contains("\"id\":\"13800000001\""));
    }

    @Test
    public void wecomCancelFailureAndUnknownUser() {
        LoginActivity a = login(true);
        wecom(a, -1, null);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        wecom(a, 1, null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        wecom(a, 0, "ww_nobody.1");
        // For a WeCom user the backend does not know, the screen hides its progress view once the
        // answer arrives. Only then is the no-bound-phone toast the latest one.
        waitFor(() -> a.findViewById(R.id.id_relative_login_progress).getVisibility() == View.GONE);
        assertEquals("该企业微信账号未绑定手机号", ShadowToast.getTextOfLatestToast());
    }

    private LoginActivity oneClick(String deviceNumber, boolean agreed) {
        // Both phone-state permissions are granted so the screen can read the line-1 number set on
        // the telephony shadow. A null number leaves the device without one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(deviceNumber);
        LoginActivity a = login(agreed);
        a.findViewById(R.id.login_jiguang).performClick();
        return a;
    }

    @Test
    public void oneClickAsksForAgreementThenLogsInTheDevicesNumber() throws Exception {
        // Without agreement, one-click first shows a dialog. Pressing its positive button accepts
        // and goes on to log in.
        LoginActivity a = oneClick("13800000001", false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(loggedIn(a).contains("\"id\":\"13800000001\""));
        // With agreement already given, a second device number logs in directly as that number's
        // user.
        assertTrue(loggedIn(oneClick("13912345678", true)).contains("\"id\":\"13912345678\""));
    }

    @Test
    public void oneClickWeakPasswordAndDeviceWithoutNumber() {
        LoginActivity weak = oneClick("13800000002", true);
        // Account 13800000002 has a weak password, so one-click shows the reset-password dialog
        // fragment instead of starting the loading screen.
        waitFor(() -> weak.getSupportFragmentManager().findFragmentByTag("LoginActivity-ResetPwdDialog") != null);
        assertNull(shadowOf(weak).getNextStartedActivity());

        // The spinner shows before the looper runs. After idle, a device with no number gets the
        // network-not-supported toast and the spinner is hidden again.
        View spinner = oneClick(null, true).findViewById(R.id.id_relative_login_progress);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        idle();
        assertEquals("当前网络环境不支持认证,请切换网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
