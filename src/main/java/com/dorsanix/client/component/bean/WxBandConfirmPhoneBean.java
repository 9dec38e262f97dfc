/*
 * opFlag and error report the outcome, and serviceResult carries a message and a token; both
 * nested values stay null when the JSON leaves them out.
 */
package com.dorsanix.client.component.bean;

/** Answer of confirming the phone bound to a WeChat account. */
public class WxBandConfirmPhoneBean {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }

    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String msg;
        private String token;

        public String getMsg() { return msg; }
        public String getToken() { return token; }
    }
}
