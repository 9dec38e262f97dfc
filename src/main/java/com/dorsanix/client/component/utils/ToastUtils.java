/*
 * Shows short or long toasts through the application context, so no activity is needed.
 * showCustomToast centres the toast when success is true; otherwise the toast keeps the system's
 * default position.
 */
package com.dorsanix.client.component.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.dorsanix.client.component.DorsanixCloudApplication;

public class ToastUtils {

    public static void showCustomToast(String msg) {
        showCustomToast(msg, false);
    }

    /** success: a confirmation (e.g. code sent), shown in the middle of the screen. */
    public static void showCustomToast(String msg, boolean success) {
        Toast toast = Toast.makeText(DorsanixCloudApplication.getApplicationsContext(), msg, Toast.LENGTH_SHORT);
        if (success) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void showText(String msg) {
        Toast.makeText(DorsanixCloudApplication.getApplicationsContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongText(String msg) {
        Toast.makeText(DorsanixCloudApplication.getApplicationsContext(), msg, Toast.LENGTH_LONG).show();
    }
}
