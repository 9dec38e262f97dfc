// Stand-in for the OPPO/Heytap push SDK (not served): supported on OPPO, realme and OnePlus devices;
// registration answers on the main thread with the token made for this install.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorsanix.stub.PushTokens;
import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static boolean isSupportPush(Context context) {
        return PushTokens.isBrand("oppo", "realme", "oneplus");
    }

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        String token = PushTokens.get(context, "oppo");
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(0, token));
    }
}
