// Stand-in for the Tencent IM SDK (its native library cannot run here): a call's answer carrying a value.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
