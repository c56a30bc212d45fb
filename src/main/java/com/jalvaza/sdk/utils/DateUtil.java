package com.jalvaza.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parsing and formatting of the server's date texts ("yyyy-MM-dd HH:mm:ss").
 */
public class DateUtil {

    private static final String PATTERN_SERVER = "yyyy-MM-dd HH:mm:ss";

    /**
     * The date as "yyyyMMddHHmmss", fit for a file name.
     */
    public static String formatDate(Date date) {
        // The fixed locale keeps the text independent of the device's locale; the time zone is the
        // device default.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
    }

    /**
     * Re-formats a date text from one pattern to another; a text that does not parse is returned
     * unchanged.
     */
    public static String formatDate(String value, String fromPattern, String toPattern) {
        try {
            // parse reads only the leading part of value that matches, and is lenient, so
            // out-of-range fields roll over instead of failing.
            Date date = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(value);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(date);
        } catch (ParseException | NullPointerException e) {
            return value;
        }
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" text, 0 when it does not parse.
     */
    public static long parseDate(String value) {
        try {
            // Lenient by default, so e.g. "2020-13-01 00:00:00" rolls over into the next year
            // instead of returning 0.
            return new SimpleDateFormat(PATTERN_SERVER, Locale.CHINA).parse(value).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Same as parseDate.
     */
    public static long parseTimeMillis(String value) {
        return parseDate(value);
    }

    /**
     * Formats a Unix timestamp in seconds.
     */
    public static String formatTime(long seconds, String pattern) {
        // Converts seconds to the milliseconds Date expects, e.g. 1 gives 1000 ms after the epoch,
        // in the device's time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
