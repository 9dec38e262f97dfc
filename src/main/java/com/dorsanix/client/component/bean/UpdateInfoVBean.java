package com.dorsanix.client.component.bean;

/** Answer of reporting the unzipped package versions. */
public class UpdateInfoVBean {
}
