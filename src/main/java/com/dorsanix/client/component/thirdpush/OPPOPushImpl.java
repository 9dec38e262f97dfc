/*
 * Receives the OPPO push registration result and passes a successful register id to
 * ThirdPushTokenMgr, which hands it on to IM.
 */
package com.dorsanix.client.component.thirdpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;

public class OPPOPushImpl implements ICallBackResultService {

    @Override
    public void onRegister(int responseCode, String registerID) {
        // Only code 0 is taken as success; any other code leaves the stored token unchanged.
        if (responseCode == 0) {
            ThirdPushTokenMgr.getInstance().setThirdPushToken(registerID);
            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        }
    }

    /** OPPO shows pushed messages only in a channel the app created. */
    public void createNotificationChannel(Context context) {
        // Notification channels exist only from Android 8.0 (API 26); below that there is nothing
        // to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("push", "消息推送", NotificationManager.IMPORTANCE_DEFAULT));
    }
}
