/*
 * Sends the two registration requests, an SMS code request and the registration itself, each as a
 * JSON body built from the caller's string together with a request id from AppUtils. Both pass
 * through CommonTransformerT and CommonSubscriber, and the reply is routed by its opFlag to the
 * success or failure method of the view given to the constructor. A transport or API error reports
 * the exception message through the same failure method. A null reply calls neither method. Each
 * request touches only its own view, so the other constructor argument may be null when only one
 * request is used.
 */
package com.dorsanix.union.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.bean.RegisterSmsBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.exception.ApiException;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.subscriber.CommonSubscriber;
import com.dorsanix.client.component.transformer.CommonTransformerT;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.union.MyApplicationHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RegistModel extends BaseModel {
    /**
     * Receives the outcome of loginRegist.
     */
    LoginContract.RegistResponseView responseLoginModel;
    /**
     * Receives the outcome of sendSmsRegist.
     */
    LoginContract.RegistSendSmsCodeView responseSendModel;
    /**
     * The SMS-code view comes first and the registration view second, the reverse of the field
     * order.
     */
    public RegistModel(LoginContract.RegistSendSmsCodeView responseSend,LoginContract.RegistResponseView response) {
        this.responseSendModel = responseSend;
        this.responseLoginModel = response;
    }

    public void sendSmsRegist(String jsonString) {
        RequestBody body = RequestBody.create(MediaType.parse(""), jsonString);
        HTTP_SERVICE.sendSmsRegist(AppUtils.getRequestId(), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<SendSmsBean>(MyApplicationHelper.getInstance().getApplication()) {

                    @Override
                    public void onNext(SendSmsBean sendSmsBean) {
                        // A null reply is dropped silently, so the view gets no callback at all.
                        if (sendSmsBean != null) {
                            if (sendSmsBean.isOpFlag()) {
                                responseSendModel.onRegistSendSuccess(sendSmsBean);
                            } else {
                                // The failure text here comes from getError(), while loginRegist
                                // uses getErrorMsg().
                                responseSendModel.onRegistSendFaile(sendSmsBean.getError());
                            }
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        // CommonSubscriber's own error handling runs first, then the view is told.
                        super.onError(e);
                        responseSendModel.onRegistSendFaile(e.getMessage());
                    }
                });
    }
    /**
     * Same request and routing pipeline as sendSmsRegist, with results going to the registration
     * view.
     */
    public void loginRegist(String jsonString) {
        RequestBody body = RequestBody.create(MediaType.parse(""), jsonString);
        HTTP_SERVICE.loginRegist(AppUtils.getRequestId(), body)
                .compose(new CommonTransformerT<>())
                .subscribe(new CommonSubscriber<RegisterSmsBean>(MyApplicationHelper.getInstance().getApplication()) {

                    @Override
                    public void onNext(RegisterSmsBean registerSmsBean) {
                        if (registerSmsBean != null) {
                            if (registerSmsBean.isOpFlag()) {
                                responseLoginModel.onRegistloginSuccess(registerSmsBean);
                            } else {
                                responseLoginModel.onRegistloginFaile(registerSmsBean.getErrorMsg());
                            }
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        super.onError(e);
                        responseLoginModel.onRegistloginFaile(e.getMessage());
                    }
                });
    }

}
