/*
 * A read-only reply holder: opFlag and error report the outcome, and serviceResult carries the
 * login token and whether the password is weak.
 */
package com.dorsanix.union.bean;

/**
 * Reply of the one-click (JiGuang) login.
 */
public class JuangLoginBean {
    private boolean opFlag;
    private String error;
    private ServiceResultBean serviceResult;

    public boolean isOpFlag() {
        return opFlag;
    }

    public String getError() {
        return error;
    }

    /**
     * Nothing here gives serviceResult a default, so a reply without it leaves null; check it
     * before reading the token or weakPassword.
     */
    public ServiceResultBean getServiceResult() {
        return serviceResult;
    }

    public static class ServiceResultBean {
        private boolean weakPassword;
        private String token;

        public boolean isWeakPassword() {
            return weakPassword;
        }

        public String getToken() {
            return token;
        }
    }
}
