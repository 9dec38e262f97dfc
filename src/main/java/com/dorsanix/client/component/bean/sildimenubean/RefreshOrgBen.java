/*
 * Answer of the organisation switch: opFlag reports whether it succeeded and error carries the
 * message.
 */
package com.dorsanix.client.component.bean.sildimenubean;

/** Answer of switching the organisation. */
public class RefreshOrgBen {
    private boolean opFlag;
    private String error;

    public boolean isOpFlag() { return opFlag; }
    public String getError() { return error; }
}
