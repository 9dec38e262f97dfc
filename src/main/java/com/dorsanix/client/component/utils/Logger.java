/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.dorsanix.client.component.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Dorsanix";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
