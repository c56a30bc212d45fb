/*
 * Converts between dp and pixels using the display density. Adding 0.5 before truncating rounds to
 * the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5.
 */
package com.jalvaza.sdk.utils;

import android.content.Context;

/**
 * Conversions between dp and pixels.
 */
public class DensityUtils {

    public static int px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
