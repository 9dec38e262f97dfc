package com.dorsanix.client.component.interfacee.contract;

/**
 * View callbacks of JsDataModel: the reply to a page request, by its sn.
 */
public interface JsDataContract {
    interface JsGetDataView {
        void onResponseSuccess(String sn, String response, boolean isCallWebResult);

        void onResponseFailed(String sn, String response);
    }
}
