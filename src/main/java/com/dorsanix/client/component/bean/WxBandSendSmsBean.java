package com.dorsanix.client.component.bean;

/** Answer of the bind-phone SMS request. */
public class WxBandSendSmsBean {
}
