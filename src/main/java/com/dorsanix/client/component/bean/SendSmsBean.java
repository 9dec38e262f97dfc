package com.dorsanix.client.component.bean;

/** Answer of an SMS-code request. */
public class SendSmsBean {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }
}
