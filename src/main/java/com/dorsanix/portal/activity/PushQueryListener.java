/*
 * Receives the result of a vivo push registration-id query. On success the id is stored as the
 * third-party push token and passed on through setPushTokenToTIM; failures are ignored.
 */
package com.dorsanix.portal.activity;

import com.dorsanix.client.component.thirdpush.ThirdPushTokenMgr;
import com.vivo.push.listener.IPushQueryActionListener;

class PushQueryListener implements IPushQueryActionListener{

    final PortalMainScreenActivity activity;

    PushQueryListener(PortalMainScreenActivity portalMainScreenActivity) {
        activity = portalMainScreenActivity;
    }

    @Override
    public void onSuccess(String regId) {
        //获取token
        ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }

    @Override
    public void onFail(Integer errorCode) {
        //获取token失败
    }
}
