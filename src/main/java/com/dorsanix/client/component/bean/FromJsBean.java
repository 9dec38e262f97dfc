package com.dorsanix.client.component.bean;

import com.google.gson.JsonObject;

/** Page message of the getAppProxyData command. */
public class FromJsBean {
    private String sn;
    /** {"url": backend path, "data": request JSON} */
    private JsonObject args;

    public String getSn() { return sn; }
    public JsonObject getArgs() { return args; }
}
