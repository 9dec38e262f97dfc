package com.dorsanix.client.component.bean.portal;

/** Row of the local product table; data is the product's args as a JSON object. */
public class LocalProductBean {
    public String data;
}
