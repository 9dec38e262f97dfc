package com.dorsanix.union.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dorsanix.BackendTestBase;
import com.dorsanix.client.component.AppConfigDataBean;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.portal.httpservice.UrlHelper;
import com.dorsanix.union.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Helpers for the login screens' tests. */
public abstract class LoginTestBase extends BackendTestBase {
    protected static AppConfigDataBean config() {
        return DorsanixCloudApplication.getAppConfigDataBean();
    }

    /** The non-portal app: another process name. */
    protected static void nonPortal() {
        config().APP_PROCESS_NAME = "com.dorsanix.union";
    }

    /** A portal product as the portal page sends it; type "2" with online 1 is type 2, with 0 type 3. */
    protected static String product(String type, int online) {
        return "{\"args\":{\"id\":\"p" + type + online + "\",\"productName\":\"" + UrlHelper.XIAOKE_NAME
                + "\",\"productType\":\"" + type + "\",\"usingOnlineUrl\":" + online + ",\"appClientCode\":\"xk\"}}";
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Answers the privacy dialog (android AlertDialog). */
    protected static void privacy(boolean agree) {
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(agree ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** The dialog of a DialogFragment shown under tag. */
    protected static AlertDialog dialog(FragmentActivity a, String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    protected static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The first text field in the view tree (a dialog's: d.getWindow().getDecorView()). */
    protected static EditText edit(View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return v instanceof EditText ? (EditText) v : null;
    }

    /** The next screen the activity starts (network answers come in meanwhile). */
    protected static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs in with a password on a new login screen; the screen it opens next. */
    protected static Intent passwordLogin(String phone, String pwd) {
        LoginActivity a = open(LoginActivity.class, new Intent());
        click(a, R.id.id_login_check_btn);
        click(a, R.id.id_login_setPwd);
        type(a, R.id.username, phone);
        type(a, R.id.password_and_code, pwd);
        click(a, R.id.login);
        return next(a);
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
