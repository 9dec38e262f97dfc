// Stand-in for the JVerification SDK (not served), a one-tap sign-in service: init answers 8000; loginAuth
// answers 6000 with the token "jv:<the device's own number>", or 2016 when the device has no number.
// Answers come on the main thread.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class JVerificationInterface {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context, RequestCallback<String> callback) {
        MAIN.post(() -> callback.onResult(8000, "init success"));
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phone;
        try {
            phone = tm.getLine1Number();
        } catch (SecurityException e) {
            phone = null;
        }
        String operator = tm.getSimOperatorName();
        if (TextUtils.isEmpty(phone)) {
            MAIN.post(() -> listener.onResult(2016, "no phone number on this device", operator, ""));
        } else {
            String token = "jv:" + phone;
            MAIN.post(() -> listener.onResult(6000, token, operator, ""));
        }
    }
}
