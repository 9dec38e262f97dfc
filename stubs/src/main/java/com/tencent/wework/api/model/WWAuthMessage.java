// Stand-in for the WeCom SDK (not served): the sign-in request and the WeCom app's answer.
package com.tencent.wework.api.model;

public class WWAuthMessage {
    public static class Req extends BaseMessage {
        public String sch;
        public String agentId;
        public String appId;
        public String state;
    }

    /** errCode: 0 signed in (code set), -1 cancelled, 1 failed. */
    public static class Resp extends BaseMessage {
        public int errCode;
        public String code;
    }
}
