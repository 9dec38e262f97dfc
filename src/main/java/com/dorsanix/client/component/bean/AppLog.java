package com.dorsanix.client.component.bean;

/** Error-log record posted to the log server as JSON. */
public class AppLog {
    private String reqUrl;
    private String reqParam;
    private String errLevel;
    private String errMsg;
    private String eventName;
    private String errCode;
    private String remark;

    public void setReqUrl(String reqUrl) { this.reqUrl = reqUrl; }
    public void setReqParam(String reqParam) { this.reqParam = reqParam; }
    public void setErrLevel(String errLevel) { this.errLevel = errLevel; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public void setRemark(String remark) { this.remark = remark; }
}
