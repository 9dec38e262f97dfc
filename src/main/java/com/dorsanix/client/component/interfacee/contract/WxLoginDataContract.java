package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.WxBandConfirmPhoneBean;
import com.dorsanix.client.component.bean.WxBandPhoneBean;
import com.dorsanix.client.component.bean.WxBandSendSmsBean;

/**
 * View callbacks of WxLoginDataModel (binding a phone to a WeChat account).
 */
public interface WxLoginDataContract {
    interface SendSmsDataView {
        void onSendSuccess(WxBandSendSmsBean data);

        /** The phone is not registered yet. */
        void onSendSuccessOther(WxBandSendSmsBean data);

        void onSendFailed(String error);
    }

    interface LoginDataView {
        void onLoginResponseSuccess(WxBandPhoneBean data);

        void onLogResponseFailed(String error);
    }

    interface ConfimDataView {
        void onConfimSuccess(WxBandConfirmPhoneBean data);

        void onConfimFailed(String error);
    }
}
