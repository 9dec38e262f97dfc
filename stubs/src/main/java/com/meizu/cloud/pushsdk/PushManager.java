// Stand-in for the Meizu push SDK (not served): registration makes this install's push id and, as the push
// service does, hands it to the app's receiver (the MzPushMessageReceiver that the manifest declares).
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import com.dorsanix.stub.PushTokens;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
        context.sendBroadcast(new Intent(MzPushMessageReceiver.REGISTER_FEEDBACK).setPackage(context.getPackageName())
                .putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, PushTokens.get(context, "meizu")));
    }
}
