package com.dorsanix.client.component.bean.event;

/**
 * Title-bar visibility request: "hidden", "show" or "visisable".
 */
public class DisplayEvent {
    private String disPlay;

    public String getDisPlay() {
        return disPlay;
    }
}
