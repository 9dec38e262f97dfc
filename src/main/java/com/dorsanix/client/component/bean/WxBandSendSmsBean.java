package com.dorsanix.client.component.bean;

/** Answer of the bind-phone SMS request. */
public class WxBandSendSmsBean {
    private boolean opFlag;
    private String error;
    private ServiceResultBean serviceResult;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }
    public ServiceResultBean getServiceResult() { return serviceResult; }

    /** code "0010": the phone has no account yet, no SMS was sent. */
    public static class ServiceResultBean {
        private String code;

        public String getCode() { return code; }
    }
}
