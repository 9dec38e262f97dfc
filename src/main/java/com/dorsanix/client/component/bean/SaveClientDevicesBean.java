package com.dorsanix.client.component.bean;

/** Answer of saving the device info. */
public class SaveClientDevicesBean {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }
}
