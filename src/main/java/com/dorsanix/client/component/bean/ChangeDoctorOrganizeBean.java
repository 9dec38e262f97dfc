package com.dorsanix.client.component.bean;

/** Answer of changing the staff organisation. */
public class ChangeDoctorOrganizeBean {
    private boolean opFlag;
    private String msg;

    public boolean isOpFlag() { return opFlag; }
    public String getMsg() { return msg; }
}
