package com.dorsanix.union.bean;

/**
 * Reply of "log out every session of this token's user".
 */
public class LoseLoginToken {
    private boolean opFlag;
    private String msg;

    public boolean isOpFlag() {
        return opFlag;
    }

    public String getMsg() {
        return msg;
    }
}
