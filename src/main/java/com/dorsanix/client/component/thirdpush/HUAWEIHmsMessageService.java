/*
 * Sets the unread count on the launcher icon of Huawei and Honor devices; on other brands the
 * method returns at once.
 */
package com.dorsanix.client.component.thirdpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dorsanix.client.component.utils.ImUtils.BrandUtil;

public class HUAWEIHmsMessageService {

    /** Shows count on the app icon through the Huawei launcher's badge provider (0 clears it). */
    public static void updateBadge(Context context, int count) {
        if (!BrandUtil.isBrandHuawei()) return;
        try {
            // The badge names the launcher activity, taken from the package's launch intent. If
            // the package has none, the resulting null is caught with every other failure below
            // and only logged.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launch.getComponent().getClassName());
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            Log.e("HUAWEIHmsMessageService", "updateBadge: " + e.getMessage());
        }
    }
}
