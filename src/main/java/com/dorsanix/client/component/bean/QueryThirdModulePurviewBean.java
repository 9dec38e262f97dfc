package com.dorsanix.client.component.bean;

/** Answer of the third-module permission query. */
public class QueryThirdModulePurviewBean {
    private boolean opFlag;

    public boolean isOpFlag() { return opFlag; }
}
