// Stand-in for the vivo push SDK (not served): push turns on only on a vivo device (else state 101), and
// the registration id is the token made for this install. Answers come on the main thread.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorsanix.stub.PushTokens;
import com.vivo.push.listener.IPushQueryActionListener;

public class PushClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private PushClient(Context context) {
        this.context = context;
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void turnOnPush(IPushActionListener listener) {
        main.post(() -> listener.onStateChanged(PushTokens.isBrand("vivo") ? 0 : 101));
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (PushTokens.isBrand("vivo")) {
            String regId = PushTokens.get(context, "vivo");
            main.post(() -> listener.onSuccess(regId));
        } else {
            main.post(() -> listener.onFail(101));
        }
    }
}
