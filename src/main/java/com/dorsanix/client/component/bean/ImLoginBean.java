package com.dorsanix.client.component.bean;

/** IM login info; the service result is kept in SpUtils ("imLoginInfo"). */
public class ImLoginBean {

    public static class ServiceResultBean {
        private String userId;
        private String userSig;

        public String getUserId() { return userId; }
        public String getUserSig() { return userSig; }
    }
}
