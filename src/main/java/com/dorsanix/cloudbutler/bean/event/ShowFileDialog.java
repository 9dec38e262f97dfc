package com.dorsanix.cloudbutler.bean.event;

/**
 * Asks to show (true) or hide (false) the file dialog.
 */
public class ShowFileDialog {
    private boolean show;

    public ShowFileDialog(boolean show) {
        this.show = show;
    }
}
