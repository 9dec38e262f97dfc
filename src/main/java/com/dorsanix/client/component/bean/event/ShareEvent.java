package com.dorsanix.client.component.bean.event;

import com.dorsanix.client.component.bean.argsbean.ArgsShareView;

/**
 * A share request from a page.
 */
public class ShareEvent {
    private ArgsShareView msg;

    public ArgsShareView getMsg() {
        return msg;
    }
}
