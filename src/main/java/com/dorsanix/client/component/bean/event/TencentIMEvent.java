package com.dorsanix.client.component.bean.event;

/**
 * IM / app state change. Offline: 2000 init failed, 2001 kicked, 2003 init ok, 2004 needs login.
 * Online: 200 app went to background, otherwise back to foreground.
 */
public class TencentIMEvent {
    private boolean onLine;
    private int status;

    public TencentIMEvent(boolean onLine, int status) {
        this.onLine = onLine;
        this.status = status;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public int getStatus() {
        return status;
    }
}
