/*
 * Walks the password-reset screen through a failed code request, the resend countdown, mismatched
 * passwords, a wrong code and a successful reset. It then proves that the new password logs in.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorsanix.union.R;

import org.junit.Test;

public class ResetPwdActivityTest extends LoginTestBase {
    @Test
    public void resettingAWeakPasswordLetsTheNewOneLogIn() {
        ResetPwdActivity a = open(ResetPwdActivity.class, null);
        TextView send = a.findViewById(R.id.sendSms_resetpwd);
        type(a, R.id.username_resetpwd, "13800000002");
        // Pointing the gateway property at port 1 on localhost makes the code request fail. After
        // the network-error toast, the send button must still be enabled so the user can retry.
        System.setProperty("dorsanix.gateway", "http://127.0.0.1:1");
        click(a, R.id.sendSms_resetpwd);
        waitToast("网络连接失败,请检查网络");
        assertTrue(send.isEnabled());
        System.setProperty("dorsanix.gateway", server.url());
        click(a, R.id.sendSms_resetpwd);
        waitToast("验证码已发送");
        // One second after a successful send, the label counts down from 60 seconds. After 61 more
        // seconds the label is restored and the button is enabled again.
        idleFor(1);
        assertEquals("60秒后重新获取", send.getText().toString());
        idleFor(61);
        assertTrue(send.isEnabled() && "获取验证码".equals(send.getText().toString()));
        type(a, R.id.password_resetpwd, "New12345");
        type(a, R.id.password_resetpwd_again, "New12354");
        click(a, R.id.id_resetpwd_confim);
        assertEquals("两次输入的密码不一致", toast());
        type(a, R.id.password_resetpwd_again, "New12345");
        type(a, R.id.id_phone_code_resetpwd, "12");
        click(a, R.id.id_resetpwd_confim);
        waitToast("验证码错误或已过期");
        type(a, R.id.id_phone_code_resetpwd, server.smsCode("13800000002"));
        click(a, R.id.id_resetpwd_confim);
        waitToast("密码重置成功,请重新登录");
        assertTrue(a.isFinishing());
        // Reaching the loading screen with the new password shows that the reset took effect on
        // the backend.
        assertEquals(LoadingActivity.class.getName(), passwordLogin("13800000002", "New12345").getComponent().getClassName());
    }
}
