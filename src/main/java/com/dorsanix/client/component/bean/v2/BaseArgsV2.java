package com.dorsanix.client.component.bean.v2;

/** V2 page message; fastjson fills it through the setters. */
public class BaseArgsV2 {
    private String sn;
    private String command;
    /** {"url": backend path, "data": request JSON} */
    private Object args;

    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public Object getArgs() { return args; }
    public void setArgs(Object args) { this.args = args; }
}
