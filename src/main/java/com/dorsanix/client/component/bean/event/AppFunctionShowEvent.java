package com.dorsanix.client.component.bean.event;

/**
 * Shows or hides a main-screen function: type 1 = top tab bar, 2 = side drawer.
 */
public class AppFunctionShowEvent {
    private int type;
    private boolean show;

    public int getType() {
        return type;
    }

    public boolean isShow() {
        return show;
    }
}
