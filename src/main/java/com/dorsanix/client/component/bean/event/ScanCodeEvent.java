package com.dorsanix.client.component.bean.event;

/**
 * A scan result for the pages: the page command and the scanned text.
 */
public class ScanCodeEvent {
    private String command;
    private String result;

    public ScanCodeEvent(String command, String result) {
        this.command = command;
        this.result = result;
    }
}
