// Helper of the push-service stand-ins (Huawei, vivo, OPPO, Meizu): the token each service hands this
// install, "<vendor>-<random UUID>", made once and kept in the SharedPreferences file "stub_push_tokens".
package com.dorsanix.stub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class PushTokens {
    public static String get(Context context, String vendor) {
        SharedPreferences sp = context.getSharedPreferences("stub_push_tokens", Context.MODE_PRIVATE);
        String token = sp.getString(vendor, null);
        if (token == null) {
            token = vendor + "-" + UUID.randomUUID();
            sp.edit().putString(vendor, token).apply();
        }
        return token;
    }

    /** Whether Build.BRAND or Build.MANUFACTURER is one of the brands. */
    public static boolean isBrand(String... brands) {
        for (String brand : brands) {
            if (brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }
}
