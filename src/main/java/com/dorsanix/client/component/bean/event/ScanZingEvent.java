package com.dorsanix.client.component.bean.event;

/**
 * Asks for a QR scan for the page request sn.
 */
public class ScanZingEvent {
    private String sn;

    public String getSn() {
        return sn;
    }
}
