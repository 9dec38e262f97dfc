// Stand-in for the Huawei HMS push SDK (not served): hands back the push token made for this install.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.dorsanix.stub.PushTokens;
import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("Failed to get token for appId is null, subjectId : " + scope);
        }
        return PushTokens.get(context, "huawei");
    }
}
