package com.dorsanix.client.component.bean.event;

/**
 * Result of a WeChat mini-program payment.
 */
public class PayWxEvent {
    private String msg;
    private boolean opFlag;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOpFlag(boolean opFlag) {
        this.opFlag = opFlag;
    }
}
