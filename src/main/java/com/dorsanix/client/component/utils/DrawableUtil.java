package com.dorsanix.client.component.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class DrawableUtil {

    /** Tints the drawable itself (mutated, so other users keep their colour) with a colour like "#RRGGBB". */
    public static Drawable getChangeColorDrawable(Drawable drawable, String color) {
        if (TextUtils.isEmpty(color)) return drawable;
        Drawable d = drawable.mutate();
        d.setTint(Color.parseColor(color));
        return d;
    }
}
