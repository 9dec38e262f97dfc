package com.dorsanix.client.component.model;

import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.FromJsBeanRefreshToken;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Runs a page's requests for it ({"sn", "command", "args": {"url", "data"}}) with the user's token, and hands
 * the backend's answer back to the page as is.
 */
public class JsDataModel extends BaseModel {
    private JsDataContract.JsGetDataView view;
    private final String token;
    /** The asking screen: proxy answers come back as WebSocketProxyResultEvents with this from. */
    private final String from;
    /** Handed back with each answer. */
    private final boolean isCallWebResult;

    public JsDataModel(JsDataContract.JsGetDataView view, String token, String from) {
        this(view, token, from, true);
    }

    public JsDataModel(JsDataContract.JsGetDataView view, String token, String from, boolean isCallWebResult) {
        this.view = view;
        this.token = token;
        this.from = from;
        this.isCallWebResult = isCallWebResult;
    }

    /** getAppProxyData: the request goes to the path the page names. */
    public void getJsData(FromJsBean bean) {
        JsonObject args = bean.getArgs();
        answer(bean.getSn(), HTTP_SERVICE.getJsData(args.get("url").getAsString(), token, json(String.valueOf(args.get("data")))));
    }

    /** getAppProxyData over the proxy socket. */
    public void getJsDataV2(BaseArgsV2 args) {
        JSONObject message = new JSONObject();
        message.put("sn", args.getSn());
        message.put("token", token);
        message.put("version", "2");
        message.put("args", args.getArgs());
        if (!WebsocketsProxyService.send(from, args.getSn(), message.toJSONString()) && view != null) {
            view.onResponseFailed(args.getSn(), Utils.setAppErrorData("代理服务未连接,请稍后重试"));
        }
    }

    public void getJsDataV2ForPortalMainPage(BaseArgsV2 args) {
        getJsDataV2(args);
    }

    /** A fresh token for the page. */
    public void refreshToken(FromJsBeanRefreshToken bean) {
        answer(bean.getSn(), HTTP_SERVICE.refreshToken(token));
    }

    /** The screen is gone: answers still on their way go nowhere. */
    public void release() {
        view = null;
    }

    private void answer(String sn, Observable<ResponseBody> request) {
        call(request.map(ResponseBody::string), data -> {
            if (view != null) view.onResponseSuccess(sn, data, isCallWebResult);
        }, msg -> {
            if (view != null) view.onResponseFailed(sn, Utils.setAppErrorData(msg));
        });
    }
}
