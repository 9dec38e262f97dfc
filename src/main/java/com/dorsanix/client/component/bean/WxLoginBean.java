/*
 * opFlag and error give the outcome of the code login, and serviceResult carries the token, a
 * message, the weakPassword flag and a unionid, the one field the other login answers lack.
 */
package com.dorsanix.client.component.bean;

/** Answer of the WeChat / WeCom code login. */
public class WxLoginBean {
    private boolean opFlag;
    private String error;
    private ServiceResultBean serviceResult;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }
    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private boolean weakPassword;
        private String token;
        private String msg;
        private String unionid;

        public boolean isWeakPassword() { return weakPassword; }
        public String getToken() { return token; }
        public String getMsg() { return msg; }
        public String getUnionid() { return unionid; }
    }
}
