package com.dorsanix.client.component.bean;

/** Answer of the reset-password request. */
public class LoginSmsBean {
    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String msg;

        public String getMsg() { return msg; }
    }
}
