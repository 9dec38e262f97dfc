package com.dorsanix.client.component.bean;

/** Success envelope answered to a page: {"opFlag":true,"serviceResult":{...}}. */
public class ApiResult {
    private boolean opFlag = true;
    private Object serviceResult;

    public void setServiceResult(Object serviceResult) { this.serviceResult = serviceResult; }
}
