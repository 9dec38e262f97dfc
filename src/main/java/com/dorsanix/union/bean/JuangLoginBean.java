package com.dorsanix.union.bean;

/**
 * Reply of the one-click (JiGuang) login.
 */
public class JuangLoginBean {
    private ServiceResultBean serviceResult;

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
