package com.jalvaza.sdk.dialogbuilder.util;

import android.content.res.Resources;

/**
 * dp 与 px 转换
 */
public class DpUtils {

    /**
     * dp 转 px，使用系统屏幕密度，四舍五入
     */
    public static int dp2px(int dp) {
        // Uses the system density, not that of an app Context.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5f rounds to the nearest pixel. For example, 3 dp at density 2.75 gives 8.25 +
        // 0.5, which truncates to 8.
        return (int) (dp * density + 0.5f);
    }
}
