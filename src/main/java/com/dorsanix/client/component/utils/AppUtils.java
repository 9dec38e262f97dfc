package com.dorsanix.client.component.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.UUID;

public class AppUtils {

    /** Whether the service of that class name runs in this app. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** A new id for each API request. */
    public static String getRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
