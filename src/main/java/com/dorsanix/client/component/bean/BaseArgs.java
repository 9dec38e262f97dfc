package com.dorsanix.client.component.bean;

/** Command and request serial number of a page message. */
public class BaseArgs {
    private String command;
    private String sn;

    public String getCommand() { return command; }
    public String getSn() { return sn; }
}
