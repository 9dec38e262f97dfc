/*
 * Flat record of one log entry covering what happened (event name, level, code, message, remark),
 * the request it concerns (URL and parameters) and the device it came from (model, system and app
 * version, network IP). There are setters only; BaseWebActivity starts from
 * OkHttpUtil.getPhoneInfo, sets the event name, level and content, and the field names become the
 * JSON keys.
 */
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
    /** Device facts (OkHttpUtil.getPhoneInfo) */
    private String phoneModel;
    private String systemVersion;
    private String appVersion;
    private String netIp;

    public void setReqUrl(String reqUrl) { this.reqUrl = reqUrl; }
    public void setReqParam(String reqParam) { this.reqParam = reqParam; }
    public void setErrLevel(String errLevel) { this.errLevel = errLevel; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public void setRemark(String remark) { this.remark = remark; }
    public void setPhoneModel(String phoneModel) { this.phoneModel = phoneModel; }
    public void setSystemVersion(String systemVersion) { this.systemVersion = systemVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setNetIp(String netIp) { this.netIp = netIp; }
}
