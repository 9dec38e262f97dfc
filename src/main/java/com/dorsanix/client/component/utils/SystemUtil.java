/*
 * Reads the app's version name and the device's Android ID, returning an empty string when the
 * package lookup fails or the ID is null.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class SystemUtil {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAndroidDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
