package com.dorsanix.client.component.bean;

/** Page message of the refreshToken command. */
public class FromJsBeanRefreshToken {
    private String sn;

    public String getSn() { return sn; }
}
