package com.dorsanix.client.component.bean;

/** Answer of saving the device info. */
public class SaveClientDevicesBean {
}
