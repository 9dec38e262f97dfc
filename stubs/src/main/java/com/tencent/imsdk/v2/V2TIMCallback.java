// Stand-in for the Tencent IM SDK (its native library cannot run here): a call's answer.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
