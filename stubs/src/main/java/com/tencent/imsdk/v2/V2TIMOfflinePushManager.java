// Stand-in for the Tencent IM SDK (its native library cannot run here): the vendor push token the IM server
// sends the logged-in user's offline messages to.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    /** The token the IM server holds for this device (a test reads it). */
    public String token;

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
            V2TIMManager.MAIN.post(() -> callback.onError(6014, "not logged in"));
            return;
        }
        token = config.token;
        V2TIMManager.MAIN.post(callback::onSuccess);
    }
}
