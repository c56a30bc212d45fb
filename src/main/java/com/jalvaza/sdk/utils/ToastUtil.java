/*
 * Shows short toasts from a text or a string resource. Each show_short overload passes straight to
 * the matching showToast, so the two names behave identically.
 */
package com.jalvaza.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a text or a string resource.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show_short(Context context, String msg) {
        showToast(context, msg);
    }

    public static void show_short(Context context, int resId) {
        showToast(context, resId);
    }
}
