/*
 * Detects the device vendor by comparing case-insensitively with both Build.BRAND and
 * Build.MANUFACTURER; Honor counts as Huawei.
 */
package com.dorsanix.client.component.utils.ImUtils;

import android.os.Build;

public class BrandUtil {

    public static boolean isBrandHuawei() {
        return is("huawei") || is("honor");
    }

    public static boolean isBrandVivo() {
        return is("vivo");
    }

    private static boolean is(String brand) {
        return brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
