/*
 * Holds the SMS-code login answer: opFlag and error report the outcome, and serviceResult carries
 * the token, a message and the weakPassword flag, the same shape as LoginPwdbean's result.
 */
package com.dorsanix.client.component.bean;

/** Answer of the SMS-code login. */
public class LoginCodebean {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }

    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private boolean weakPassword;
        private String token;
        private String msg;

        public boolean isWeakPassword() { return weakPassword; }
        public String getToken() { return token; }
        public String getMsg() { return msg; }
    }
}
