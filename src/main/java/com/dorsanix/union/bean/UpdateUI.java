package com.dorsanix.union.bean;

/**
 * Asks to show (true) or hide (false) the UI.
 */
public class UpdateUI {
    private boolean visible;

    public UpdateUI(boolean visible) {
        this.visible = visible;
    }
}
