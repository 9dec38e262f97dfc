/*
 * Callback interfaces for the login, registration and password-reset screens. Each pairs a success
 * method that takes the parsed answer with a failure method that takes a message.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.LoginCodebean;
import com.dorsanix.client.component.bean.LoginPwdbean;
import com.dorsanix.client.component.bean.LoginSmsBean;
import com.dorsanix.client.component.bean.RegisterSmsBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.bean.WxLoginBean;

/**
 * View callbacks of the login, register and reset-password models.
 */
public interface LoginContract {
    /**
     * Password and guest login both answer with LoginPwdbean and reach onloginSuccess; code login
     * has its own onloginCodeSuccess.
     */
    interface LoginResponseView {
        void onloginSuccess(LoginPwdbean data);

        void onloginCodeSuccess(LoginCodebean data);

        void onloginFaile(String error);
    }

    interface SendSmsCodeView {
        void onSendSuccess(SendSmsBean data);

        void onSendFaile(String error);
    }

    interface QyWxLoginResponseView {
        void onQyWxloginSuccess(WxLoginBean data);

        void onQyWxloginFaile(String error);

        /** The WeChat user has no bound phone yet. */
        void onWXBand(WxLoginBean data);
    }

    /**
     * RegistSendSmsCodeView and ResetPwdSendSmsCodeView declare the same method names and
     * parameter types, so one class implementing both receives both SMS answers through a single
     * pair of methods.
     */
    interface RegistSendSmsCodeView {
        void onRegistSendSuccess(SendSmsBean data);

        void onRegistSendFaile(String error);
    }

    interface RegistResponseView {
        void onRegistloginSuccess(RegisterSmsBean data);

        void onRegistloginFaile(String error);
    }

    interface ResetPwdSendSmsCodeView {
        void onRegistSendSuccess(SendSmsBean data);

        void onRegistSendFaile(String error);
    }

    interface ResetPwdResponseView {
        void onRegistloginSuccess(LoginSmsBean data);

        void onRegistloginFaile(String error);
    }
}
