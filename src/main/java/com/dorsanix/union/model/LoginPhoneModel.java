/*
 * Sends login requests through BaseModel.call, each with a fresh request id, and routes every
 * reply to one of three views. A reply with opFlag true goes to the success callback; otherwise
 * its error goes to the failure callback, which also gets transport failures. Password and guest
 * login share onloginSuccess, SMS-code login uses onloginCodeSuccess, and qyLogin has a third
 * outcome. The one-argument constructor sets only qyWxView, so login, sendSms and guestLogin need
 * the four-argument one.
 */
package com.dorsanix.union.model;

import android.text.TextUtils;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.AppUtils;

/**
 * Login requests: password, SMS code, WeChat/WeCom code and guest login.
 */
public class LoginPhoneModel extends BaseModel {
    /**
     * Not final because only the four-argument constructor assigns it; after the one-argument
     * constructor it stays null.
     */
    private LoginContract.LoginResponseView loginView;
    private LoginContract.SendSmsCodeView sendView;
    private final LoginContract.QyWxLoginResponseView qyWxView;

    public LoginPhoneModel(LoginContract.QyWxLoginResponseView qyWxView) {
        this.qyWxView = qyWxView;
    }

    /** The fourth slot has no request here (LoginActivity passes null). */
    public LoginPhoneModel(LoginContract.LoginResponseView loginView, LoginContract.SendSmsCodeView sendView,
                           LoginContract.QyWxLoginResponseView qyWxView, Object unused) {
        // Chains to the one-argument constructor so that qyWxView, the only final field, is
        // assigned in exactly one place.
        this(qyWxView);
        this.loginView = loginView;
        this.sendView = sendView;
    }

    /** Password login when isPwdLogin, otherwise SMS-code login. */
    public void login(String json, boolean isPwdLogin) {
        if (isPwdLogin) {
            call(HTTP_SERVICE.loginPwd(AppUtils.getRequestId(), json(json)), bean -> {
                if (bean.isOpFlag()) loginView.onloginSuccess(bean); else loginView.onloginFaile(bean.getError());
            }, loginView::onloginFaile);
        } else {
            call(HTTP_SERVICE.loginCode(AppUtils.getRequestId(), json(json)), bean -> {
                if (bean.isOpFlag()) loginView.onloginCodeSuccess(bean); else loginView.onloginFaile(bean.getError());
            }, loginView::onloginFaile);
        }
    }

    public void sendSms(String json) {
        call(HTTP_SERVICE.sendSms(AppUtils.getRequestId(), json(json)), bean -> {
            if (bean.isOpFlag()) sendView.onSendSuccess(bean); else sendView.onSendFaile(bean.getError());
        }, sendView::onSendFaile);
    }

    /** WeChat (loginType 22) or WeCom (23) code login; a WeChat user with no phone bound gets onWXBand. */
    public void qyLogin(String json) {
        call(HTTP_SERVICE.qyLogin(AppUtils.getRequestId(), json(json)), bean -> {
            if (bean.isOpFlag()) {
                qyWxView.onQyWxloginSuccess(bean);
            } else if (bean.getServiceResult() != null && !TextUtils.isEmpty(bean.getServiceResult().getUnionid())) {
                qyWxView.onWXBand(bean);
            } else {
                qyWxView.onQyWxloginFaile(bean.getError());
            }
        }, qyWxView::onQyWxloginFaile);
    }

    /** Guest login by the device's uuid; answers like a password login. */
    public void guestLogin(String json) {
        call(HTTP_SERVICE.guestLogin(AppUtils.getRequestId(), json(json)), bean -> {
            if (bean.isOpFlag()) loginView.onloginSuccess(bean); else loginView.onloginFaile(bean.getError());
        }, loginView::onloginFaile);
    }
}
