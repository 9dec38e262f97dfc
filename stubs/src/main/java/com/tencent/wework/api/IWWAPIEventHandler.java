// Stand-in for the WeCom SDK (not served): receives the WeCom app's answers.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
    void onResp(BaseMessage resp);
}
