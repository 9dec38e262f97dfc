/*
 * Holds the reset-password answer: opFlag and error report the outcome, and the nested result has
 * msg as its only field; serviceResult is null when the JSON omits it.
 */
package com.dorsanix.client.component.bean;

/** Answer of the reset-password request. */
public class LoginSmsBean {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }

    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String msg;

        public String getMsg() { return msg; }
    }
}
