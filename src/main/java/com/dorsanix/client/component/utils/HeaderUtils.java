/*
 * Helpers for request headers: an MD5 hex digest of a string, and the app's version code cached in
 * a static field until resetData clears it.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HeaderUtils {

    // Version code sent with the request headers, read once per session.
    private static int versionCode;

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and %02x keeps each byte at two digits, so byte 0x0a gives 0a
                // and -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVersionCode(Context context) {
        // Zero doubles as "not read yet". If the lookup fails, the value stays 0 and the lookup is
        // tried again on the next call.
        if (versionCode == 0) {
            try {
                versionCode = (int) PackageInfoCompat.getLongVersionCode(
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static void resetData() {
        versionCode = 0;
    }
}
