package com.dorsanix.client.component.thirdpush;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

/** The Meizu push service hands the push id of PushManager.register here; IM gets it as the other brands' tokens. */
public class MEIZUPushMessageReceiver extends MzPushMessageReceiver {

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        if (!TextUtils.isEmpty(registerStatus.getPushId())) {
            ThirdPushTokenMgr.getInstance().setThirdPushToken(registerStatus.getPushId());
            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        }
    }
}
