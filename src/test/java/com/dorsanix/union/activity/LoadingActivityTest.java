/*
 * Follows an SMS login through LoginActivity into LoadingActivity, then checks which main screen
 * LoadingActivity opens. In the non-portal app it opens XiaokeMainActivity. Once APP_PROCESS_NAME
 * names the portal it opens PortalMainScreenActivity. The intent LoginActivity started is reused
 * to open LoadingActivity, first as it is and then with an appMsg product added. A last run with
 * an "expired" token shows the portal screen opened without login data.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.portal.activity.PortalMainScreenActivity;
import com.dorsanix.union.R;

import org.junit.Test;

import java.util.List;

public class LoadingActivityTest extends LoginTestBase {
    /**
     * The tag of LoginActivity's picture-code DialogFragment.
     */
    private static final String TAG = "LoginActivity.GraphicVerificationCodeDialog";

    @Test
    public void smsLoginLoadsTheMainScreenOfEachApp() {
        nonPortal();
        config().GRAPHIC_VERIFICATION_CODE_URL = server.url() + "/stub/captcha";
        LoginActivity l = open(LoginActivity.class, new Intent());
        // Ticks the agreement box first, so sending runs without the privacy dialog that
        // LoginActivityTest answers.
        click(l, R.id.id_login_check_btn);
        type(l, R.id.username, "13800000001");
        click(l, R.id.sendSms);
        // An empty picture code sends no SMS.
        ok(dialog(l, TAG));
        assertNull(server.smsCode("13800000001"));
        click(l, R.id.sendSms);
        AlertDialog d = dialog(l, TAG);
        edit(d.getWindow().getDecorView()).setText("k7p2");
        ok(d);
        waitToast("验证码已发送");
        type(l, R.id.password_and_code, server.smsCode("13800000001"));
        click(l, R.id.login);
        Intent loading = next(l);
        String token = (String) SpUtils.get("token", "");
        // A successful login stores a 32-character token.
        assertEquals(32, token.length());
        Intent main = next(open(LoadingActivity.class, loading));
        assertEquals(XiaokeMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("login", false));

        config().APP_PROCESS_NAME = "com.dorsanix.portal";
        // product("2", 0) has id "p20"; LoadingActivity saves it as the current portal product,
        // which the assertion below reads back.
        main = next(open(LoadingActivity.class, loading.putExtra("appMsg", product("2", 0))));
        assertEquals(PortalMainScreenActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, ((List<?>) main.getSerializableExtra(PortalMainScreenActivity.EXTRA_DOCTOR_ORGANIZE_LIST)).size());
        assertEquals(0, main.getIntExtra(PortalMainScreenActivity.EXTRA_CURRENT_DOCTOR_ORG_SELECT_POSITION, -1));
        assertTrue(main.getBooleanExtra("login", false));
        assertEquals("p20", ProtalUtils.getInstance().getPortalH5ToAppBean().getArgs().getId());
        // With an "expired" token, the portal screen still opens, but with no organization list
        // and no login flag.
        SpUtils.put("token", "expired");
        main = next(open(LoadingActivity.class, new Intent()));
        assertEquals(PortalMainScreenActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra(PortalMainScreenActivity.EXTRA_DOCTOR_ORGANIZE_LIST) || main.getBooleanExtra("login", false));
    }
}
