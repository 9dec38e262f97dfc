package com.dorsanix.client.component.bean.updatebean;

/** Payment result the WeChat mini program returns in extMsg. */
public class PayWxAppletsRespBean {
    private String errMsg;
    private boolean opFlag;

    public String getErrMsg() { return errMsg; }
    public boolean isOpFlag() { return opFlag; }
}
