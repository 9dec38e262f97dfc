/*
 * Sends the three steps of binding a phone to a WeChat account and forwards each answer to the
 * view for that step. Each request carries a fresh request id and the caller's JSON body. An
 * answer without the op flag, or a failed request, goes to that step's failure callback.
 */
package com.dorsanix.client.component.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.interfacee.contract.WxLoginDataContract;
import com.dorsanix.client.component.utils.AppUtils;

/**
 * Binding a phone to a WeChat user: the SMS code, the bind, and its confirmation when the phone is bound to
 * another WeChat user.
 */
public class WxLoginDataModel extends BaseModel {
    private final WxLoginDataContract.ConfimDataView confimView;
    private final WxLoginDataContract.LoginDataView loginView;
    private final WxLoginDataContract.SendSmsDataView sendView;

    /**
     * Each view serves exactly one method, so a view may be null only if its method is never
     * called.
     */
    public WxLoginDataModel(WxLoginDataContract.ConfimDataView confimView, WxLoginDataContract.LoginDataView loginView,
                            WxLoginDataContract.SendSmsDataView sendView) {
        this.confimView = confimView;
        this.loginView = loginView;
        this.sendView = sendView;
    }

    /** A phone with no account gets code "0010": it has to register first. */
    public void sendSmsData(String json) {
        call(HTTP_SERVICE.sendSmsData(AppUtils.getRequestId(), json(json)), bean -> {
            if (!bean.isOpFlag()) {
                sendView.onSendFailed(bean.getError());
            } else if ("0010".equals(bean.getServiceResult().getCode())) {
                sendView.onSendSuccessOther(bean);
            } else {
                sendView.onSendSuccess(bean);
            }
        }, sendView::onSendFailed);
    }

    public void loginToken(String json) {
        call(HTTP_SERVICE.loginToken(AppUtils.getRequestId(), json(json)), bean -> {
            if (bean.isOpFlag()) loginView.onLoginResponseSuccess(bean); else loginView.onLogResponseFailed(bean.getError());
        }, loginView::onLogResponseFailed);
    }

    public void confirmPhone(String json) {
        call(HTTP_SERVICE.confirmPhone(AppUtils.getRequestId(), json(json)), bean -> {
            if (bean.isOpFlag()) confimView.onConfimSuccess(bean); else confimView.onConfimFailed(bean.getError());
        }, confimView::onConfimFailed);
    }
}
