/*
 * Holds the registration answer; unlike the other answer beans the error text sits in errorMsg, so
 * a JSON key named error leaves it null, and serviceResult carries only the token.
 */
package com.dorsanix.client.component.bean;

/** Answer of the registration: the new user's token. */
public class RegisterSmsBean {
    private boolean opFlag;
    private String errorMsg;
    private ServiceResultBean serviceResult;

    public boolean isOpFlag() { return opFlag; }
    public String getErrorMsg() { return errorMsg; }
    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String token;

        public String getToken() { return token; }
    }
}
