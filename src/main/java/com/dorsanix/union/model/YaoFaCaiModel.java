/*
 * Posts one-click sign-in JSON to HTTP_SERVICE.loginJiGuang with AppUtils.getRequestId() and
 * reports to the view: onJgLoginSuccess when the answer's op flag is set, otherwise onJgLoginFatal
 * with its error, which also receives failures of the call itself.
 */
package com.dorsanix.union.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.union.contract.YaoFaCaiContract;

/**
 * One-click (JiGuang) login: the token of the sign-in service names the phone.
 */
public class YaoFaCaiModel extends BaseModel {
    private final YaoFaCaiContract.YaoFaCaiLoginView view;

    public YaoFaCaiModel(YaoFaCaiContract.YaoFaCaiLoginView view) {
        this.view = view;
    }

    public void loginJiGuang(String json) {
        call(HTTP_SERVICE.loginJiGuang(AppUtils.getRequestId(), json(json)), bean -> {
            if (bean.isOpFlag()) view.onJgLoginSuccess(bean); else view.onJgLoginFatal(bean.getError());
        }, view::onJgLoginFatal);
    }
}
