package com.dorsanix.client.component.bean;

/** Answer of reporting the unzipped package versions. */
public class UpdateInfoVBean {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }
}
