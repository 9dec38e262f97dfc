/*
 * Holds the IM login answer: opFlag and error report the outcome, and serviceResult carries the
 * userId and userSig pair; each stays null or false until a JSON mapper fills it.
 */
package com.dorsanix.client.component.bean;

/** IM login info; the service result is kept in SpUtils ("imLoginInfo"). */
public class ImLoginBean {
    private boolean opFlag;
    private String error;
    private ServiceResultBean serviceResult;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }
    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String userId;
        private String userSig;

        public String getUserId() { return userId; }
        public String getUserSig() { return userSig; }
    }
}
