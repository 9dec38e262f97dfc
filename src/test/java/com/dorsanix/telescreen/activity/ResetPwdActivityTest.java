/*
 * Walks ResetPwdActivity end to end against the LoginTestBase backend. The test covers the
 * picture-code dialog, the SMS send and its rate limit, and a local check that the two passwords
 * match. It ends with a successful reset, proved by logging in with the new password on a fresh
 * login screen.
 */
package com.dorsanix.telescreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import com.dorsanix.union.R;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.activity.LoginTestBase;

import org.junit.Test;

public class ResetPwdActivityTest extends LoginTestBase {
    /**
     * The tag under which the activity shows its picture-code DialogFragment; dialog() finds the
     * fragment by it.
     */
    private static final String TAG = "ResetPwdActivity-GraphicVerificationCodeDialog";

    @Test
    public void tvResetAsksThePictureCodeThenLetsTheNewPasswordLogIn() {
        // Points the picture download at the stub server, so the dialog can load an image.
        config().GRAPHIC_VERIFICATION_CODE_URL = server.url() + "/stub/captcha";
        ResetPwdActivity a = open(ResetPwdActivity.class, null);
        type(a, R.id.username_resetpwd, "13800000001");
        click(a, R.id.sendSms_resetpwd);
        // Confirming an empty picture code gives a toast and sends no SMS, as the null smsCode
        // shows.
        ok(dialog(a, TAG));
        assertEquals("请输入图形验证码", toast());
        assertNull(server.smsCode("13800000001"));
        click(a, R.id.sendSms_resetpwd);
        AlertDialog d = dialog(a, TAG);
        edit(d.getWindow().getDecorView()).setText("ab12");
        ok(d);
        waitToast("验证码已发送");
        // With isYangCangTvType on, the next send goes out without the picture dialog. Being the
        // second request in a row, it gets the rate-limit toast.
        config().isYangCangTvType = true;
        click(a, R.id.sendSms_resetpwd);
        waitToast("验证码发送过于频繁,请稍后再试");
        type(a, R.id.password_resetpwd, "Tv123456");
        // A mismatch is caught on the screen itself: the toast is read at once, with no waitToast.
        type(a, R.id.password_resetpwd_again, "Tv1234567");
        click(a, R.id.id_resetpwd_confim);
        assertEquals("两次输入的密码不一致", toast());
        type(a, R.id.password_resetpwd_again, "Tv123456");
        // The real code is read back from the stub server.
        type(a, R.id.id_phone_code_resetpwd, server.smsCode("13800000001"));
        click(a, R.id.id_resetpwd_confim);
        waitToast("密码重置成功,请重新登录");
        assertTrue(a.isFinishing());
        // The old password is no longer used; only "Tv123456" is tried, and it opens
        // LoadingActivity.
        assertEquals(LoadingActivity.class.getName(), passwordLogin("13800000001", "Tv123456").getComponent().getClassName());
    }
}
