package com.dorsanix.client.component.bean.sildimenubean;

/** Answer of switching the organisation. */
public class RefreshOrgBen {
}
