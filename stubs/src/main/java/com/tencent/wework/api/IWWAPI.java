// Stand-in for the WeCom SDK (not served): the app's link to the WeCom app.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
    boolean registerApp(String schema);

    void unregisterApp();

    /** Returns false when the WeCom app is not installed. */
    boolean sendMessage(BaseMessage msg, IWWAPIEventHandler handler);
}
