/*
 * opFlag and error report the outcome, and serviceResult carries a code, a message and a token;
 * code is a String, so the check against "0011" must compare text, and a missing code stays null.
 */
package com.dorsanix.client.component.bean;

/** Answer of binding a phone to a WeChat account; code "0011" asks for confirmation. */
public class WxBandPhoneBean {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }

    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String code;
        private String msg;
        private String token;

        public String getCode() { return code; }
        public String getMsg() { return msg; }
        public String getToken() { return token; }
    }
}
