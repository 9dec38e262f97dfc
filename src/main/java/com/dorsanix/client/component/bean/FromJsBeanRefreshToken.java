package com.dorsanix.client.component.bean;

/** Page message of the refreshToken command. */
public class FromJsBeanRefreshToken {
}
