package com.jalvaza.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display texts of points in time.
 */
public class TimeRender {

    public static String getFormatString(long millis, String pattern) {
        // Formatted in the device's default time zone; the fixed locale keeps the text independent
        // of the device's locale.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getNowDate() {
        // Same pattern as the server's dates, so DateUtil.parseDate can read the text back.
        return getFormatString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }
}
