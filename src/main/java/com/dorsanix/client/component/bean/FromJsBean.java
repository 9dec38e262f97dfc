package com.dorsanix.client.component.bean;

/** Page message of the getAppProxyData command. */
public class FromJsBean {
}
