/*
 * Drives the registration screen in Robolectric against the test backend, in two ways. The first
 * test opens it from the login screen for a result. It walks through the validation toasts in the
 * order the screen raises them: empty phone, password rule, empty code, then a code the server
 * rejects. A good code then finishes the screen with result 20 and a token that the login screen
 * stores. The second test opens the screen directly with the binding extra. It shows that
 * registration then starts the loading screen itself, and from there the portal main screen.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.portal.activity.PortalMainScreenActivity;
import com.dorsanix.union.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class RegisterActivityTest extends LoginTestBase {
    @Test
    public void registeringFromTheLoginScreenHandsTheTokenBack() {
        nonPortal();
        LoginActivity l = open(LoginActivity.class, new Intent());
        click(l, R.id.id_tv_user_zhuce);
        // The login screen starts registration for a result. The recorded intent is used twice:
        // once to build the register screen and once to deliver that screen's result back to the
        // login screen.
        ShadowActivity.IntentForResult asked = shadowOf(l).getNextStartedActivityForResult();
        RegisterActivity r = open(RegisterActivity.class, asked.intent);
        click(r, R.id.sendSms_regist);
        privacy(true);
        assertEquals("手机号码不能为空", toast());
        type(r, R.id.username_regist, "13900000001");
        click(r, R.id.sendSms_regist);
        // waitToast is used here, not toast, because this answer comes from the backend after a
        // request rather than straight from the click.
        waitToast("发送成功");
        type(r, R.id.password_regist, "abcdefgh");
        click(r, R.id.id_regist_confim);
        assertEquals("密码需为8-20位，且同时包含字母和数字", toast());
        type(r, R.id.password_regist, "Xyz12345");
        click(r, R.id.id_regist_confim);
        assertEquals("验证码不能为空", toast());
        type(r, R.id.id_phone_code_regist, "12");
        click(r, R.id.id_regist_check_btn);
        click(r, R.id.id_regist_confim);
        privacy(false);
        click(r, R.id.id_regist_confim);
        privacy(true);
        // The two-digit code reaches the server and is refused, so the wrong-or-expired code toast
        // arrives asynchronously.
        waitToast("验证码错误或已过期");
        // server.smsCode returns the code the backend issued to this phone, and the screen accepts
        // it.
        type(r, R.id.id_phone_code_regist, server.smsCode("13900000001"));
        click(r, R.id.id_regist_confim);
        waitFor(r::isFinishing);
        // The register screen finishes with result code 20 and puts the token in the tokenr extra.
        // Handing that result to the login screen makes it save the token and start the next
        // screen with the login flag.
        assertEquals(20, shadowOf(r).getResultCode());
        String token = shadowOf(r).getResultIntent().getStringExtra("tokenr");
        shadowOf(l).receiveResult(asked.intent, 20, shadowOf(r).getResultIntent());
        assertTrue(next(l).getBooleanExtra("login", false));
        assertEquals(token, SpUtils.get("token", ""));
        assertEquals(32, token.length());
    }

    @Test
    public void registeringForWeChatBindingLogsTheNewAccountIn() {
        // The value 4 in the wxband extra is the same one the WeChat binding screen sends when the
        // phone is not registered.
        RegisterActivity r = open(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("wxband", 4));
        click(r, R.id.id_regist_check_btn);
        type(r, R.id.username_regist, "13900000002");
        click(r, R.id.sendSms_regist);
        waitToast("发送成功");
        type(r, R.id.password_regist, "Qwe98765");
        type(r, R.id.id_phone_code_regist, server.smsCode("13900000002"));
        click(r, R.id.id_regist_confim);
        // In binding mode the screen does not return a result. It starts the loading screen itself
        // with the login flag.
        Intent loading = next(r);
        assertTrue(loading.getBooleanExtra("login", false));
        LoadingActivity a = open(LoadingActivity.class, loading);
        Intent main = next(a);
        assertEquals(PortalMainScreenActivity.class.getName(), main.getComponent().getClassName());
        // The newly registered account belongs to no organization, so the main screen receives an
        // empty organization list.
        assertTrue(((List<?>) main.getSerializableExtra(PortalMainScreenActivity.EXTRA_DOCTOR_ORGANIZE_LIST)).isEmpty());
    }
}
