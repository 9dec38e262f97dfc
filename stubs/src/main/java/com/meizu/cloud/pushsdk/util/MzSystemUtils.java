// Stand-in for the Meizu push SDK (not served): the brand check.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;

import com.dorsanix.stub.PushTokens;

public class MzSystemUtils {
    public static boolean isBrandMeizu(Context context) {
        return PushTokens.isBrand("meizu");
    }
}
