package com.dorsanix.client.component.bean.event;

/**
 * An app message received over the app websocket (JSON text).
 */
public class AppWebSocketMessageEvent {
    private String msg;

    public AppWebSocketMessageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
