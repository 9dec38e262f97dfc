/*
 * Reports whether the device has a connected network, using ConnectivityManager's active network.
 * verify gives that network's type, or -1 when there is none or it is not connected.
 * isNetWorkError simply tests for that -1.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkInfoUtils {

    /** Type of the connected network (ConnectivityManager.TYPE_*), -1 when offline. */
    public static int verify(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // turns into -1.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetWorkError(Context context) {
        return verify(context) == -1;
    }
}
