/*
 * Each method posts the caller's JSON with a fresh request id through BaseModel.call and sends the
 * reply to its own view. opFlag true calls the success callback; otherwise the failure callback
 * gets the reply's error, and it also gets transport failures.
 */
package com.dorsanix.union.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.AppUtils;

/**
 * Reset-password requests: the SMS code, then the new password with that code.
 */
public class ResetPwdModel extends BaseModel {
    private final LoginContract.ResetPwdSendSmsCodeView sendView;
    private final LoginContract.ResetPwdResponseView resetView;

    public ResetPwdModel(LoginContract.ResetPwdSendSmsCodeView sendView, LoginContract.ResetPwdResponseView resetView) {
        this.sendView = sendView;
        this.resetView = resetView;
    }

    public void sendSmsRegistForget(String json) {
        call(HTTP_SERVICE.sendSmsRegistForget(AppUtils.getRequestId(), json(json)), bean -> {
            if (bean.isOpFlag()) sendView.onRegistSendSuccess(bean); else sendView.onRegistSendFaile(bean.getError());
        }, sendView::onRegistSendFaile);
    }

    /**
     * The JSON is sent as given; this class does not add the code from sendSmsRegistForget, so the
     * caller must include it.
     */
    public void loginRegistForget(String json) {
        call(HTTP_SERVICE.loginRegistForget(AppUtils.getRequestId(), json(json)), bean -> {
            if (bean.isOpFlag()) resetView.onRegistloginSuccess(bean); else resetView.onRegistloginFaile(bean.getError());
        }, resetView::onRegistloginFaile);
    }
}
