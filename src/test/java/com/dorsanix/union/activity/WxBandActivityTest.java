/*
 * Tests the WeChat binding screen, which takes a unionid extra, sends an SMS code to a phone and
 * binds that phone before logging in. open builds the screen for a unionid. sendCode types a
 * phone, taps send and waits for any toast. bindAndLogIn types the code, confirms, waits for the
 * screen to finish and asks the backend whose token was stored. The cases are a rate-limited
 * second send, a phone bound to another unionid, an unregistered phone handed to registration, a
 * wrong code, and a null unionid.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WxBandActivityTest extends BackendTestBase {
    private static WxBandActivity open(String unionid) {
        return Robolectric.buildActivity(WxBandActivity.class, new Intent().putExtra("unionid", unionid)).setup().get();
    }

    private static void sendCode(WxBandActivity a, String phone) {
        ((EditText) a.findViewById(R.id.username_resetpwd_band)).setText(phone);
        a.findViewById(R.id.sendSms_resetpwd_band).performClick();
        // The send answer arrives asynchronously, so this waits for any toast at all. Callers then
        // assert which text it was.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    /** Binds with the code typed, expects the next screen, and returns the stored token's user. */
    private static String bindAndLogIn(WxBandActivity a, String code) throws Exception {
        ((EditText) a.findViewById(R.id.id_phone_code_resetpwd_band)).setText(code);
        a.findViewById(R.id.id_resetpwd_confim_btn_band).performClick();
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("login", false));
        Request me = new Request.Builder().url(server.url() + "/api/user/organizations")
                .header("token", (String) SpUtils.get("token", "")).build();
        return new OkHttpClient().newCall(me).execute().body().string();
    }

    @Test
    public void sendCodeThenBindLogsIn() throws Exception {
        WxBandActivity a = open("wx_li");
        sendCode(a, "13800000002");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // A successful send disables the send button.
        assertFalse(a.findViewById(R.id.sendSms_resetpwd_band).isEnabled());
        WxBandActivity b = open("wx_li");
        sendCode(b, "13800000002");
        // The latest toast may still be the first screen's success text, so this waits for the
        // too-frequent text specifically.
        waitFor(() -> "验证码发送过于频繁,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send leaves the button enabled for another try.
        assertTrue(b.findViewById(R.id.sendSms_resetpwd_band).isEnabled());
        // The code from the first send still binds on the first screen, even after the second
        // screen's request was refused.
        assertTrue(bindAndLogIn(a, server.smsCode("13800000002")).contains("\"id\":\"13800000002\""));
    }

    @Test
    public void phoneBoundToOtherWechatIsConfirmedThenLogsIn() throws Exception {
        WxBandActivity a = open("wx_other");
        sendCode(a, "13800000001");
        // Here the phone is already bound to another unionid. Binding still finishes and logs in
        // as that phone's user.
        assertTrue(bindAndLogIn(a, server.smsCode("13800000001")).contains("\"id\":\"13800000001\""));
    }

    @Test
    public void unregisteredPhoneEmptyUnionidAndFailedBind() {
        WxBandActivity a = open("wx_x");
        sendCode(a, "13900000009");
        assertEquals("请注册", ShadowToast.getTextOfLatestToast());
        // An unregistered phone toasts and opens the register screen with wxband 4, the value
        // RegisterActivityTest uses for a binding registration.
        Intent reg = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals(4, reg.getIntExtra("wxband", 0));
        assertTrue(a.findViewById(R.id.sendSms_resetpwd_band).isEnabled());

        ((EditText) a.findViewById(R.id.username_resetpwd_band)).setText("13800000002");
        ((EditText) a.findViewById(R.id.id_phone_code_resetpwd_band)).setText("123");
        a.findViewById(R.id.id_resetpwd_confim_btn_band).performClick();
        // Confirm disables itself while the bind request runs. It is enabled again when the error
        // answer comes back.
        assertFalse(a.findViewById(R.id.id_resetpwd_confim_btn_band).isEnabled());
        waitFor(() -> a.findViewById(R.id.id_resetpwd_confim_btn_band).isEnabled());
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());

        WxBandActivity none = open(null);
        none.findViewById(R.id.id_resetpwd_confim_btn_band).performClick();
        // A null unionid is refused before any request is made. The toast is already showing right
        // after the click, and the button stays enabled.
        assertEquals("微信id为空,请重新微信授权", ShadowToast.getTextOfLatestToast());
        assertTrue(none.findViewById(R.id.id_resetpwd_confim_btn_band).isEnabled());
    }
}
