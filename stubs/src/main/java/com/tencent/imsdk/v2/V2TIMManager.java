// Stand-in for the Tencent IM SDK (its native library cannot run here), a plain IM server kept in memory:
// init, login, login status and the offline-push token; callbacks are answered on the main thread.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * initSDK stores the app ID and returns true, and login accepts any non-empty user ID and
 * signature, whereas the Tencent IM SDK checks the signature with its server.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMConversationManager CONVERSATIONS = new V2TIMConversationManager();
    private static final V2TIMOfflinePushManager OFFLINE_PUSH = new V2TIMOfflinePushManager();
    private int sdkAppID;
    private int loginStatus = V2TIM_STATUS_LOGOUT;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATIONS;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return OFFLINE_PUSH;
    }

    public boolean initSDK(Context context, int sdkAppID) {
        this.sdkAppID = sdkAppID;
        return true;
    }

    public void unInitSDK() {
        sdkAppID = 0;
        loginStatus = V2TIM_STATUS_LOGOUT;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (sdkAppID == 0 || TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            MAIN.post(() -> callback.onError(sdkAppID == 0 ? 6013 : 6017, "sdk not initialized or invalid parameters"));
            return;
        }
        loginStatus = V2TIM_STATUS_LOGINED;
        MAIN.post(callback::onSuccess);
    }

    public int getLoginStatus() {
        return loginStatus;
    }
}
