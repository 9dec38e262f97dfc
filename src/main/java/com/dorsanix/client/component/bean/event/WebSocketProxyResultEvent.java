package com.dorsanix.client.component.bean.event;

/**
 * Reply of the websocket proxy to a page request; from names the requesting screen.
 */
public class WebSocketProxyResultEvent {
    public String from;
    public String oriSn;
    public String responseStr;
    public String version;
}
