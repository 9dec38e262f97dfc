// Stand-in for the Tencent IM SDK (its native library cannot run here): the logged-in user's conversations.
package com.tencent.imsdk.v2;

public class V2TIMConversationManager {
    /** Messages the IM server holds unread for the user (a test sets it). */
    public long totalUnreadCount;

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
            V2TIMManager.MAIN.post(() -> callback.onError(6014, "not logged in"));
        } else {
            long count = totalUnreadCount;
            V2TIMManager.MAIN.post(() -> callback.onSuccess(count));
        }
    }
}
