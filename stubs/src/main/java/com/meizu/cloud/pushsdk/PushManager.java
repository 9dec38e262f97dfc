// Stand-in for the Meizu push SDK (not served): registration makes this install's token (the app's call
// takes no answer).
package com.meizu.cloud.pushsdk;

import android.content.Context;

import com.dorsanix.stub.PushTokens;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
        PushTokens.get(context, "meizu");
    }
}
