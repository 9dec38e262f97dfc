// Stand-in for the WeCom SDK (not served): a message to or from the WeCom app.
package com.tencent.wework.api.model;

public abstract class BaseMessage {
}
