package com.jalvaza.sdk.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the text that the request signature is the MD5 of.
 */
public class SignUtils {

    /**
     * key=value pairs sorted by key and joined by '&', e.g. "appid=1&channel=2".
     */
    public static String buildSignString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String.compareTo, so "B" sorts before "a"; a null key throws.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are appended as they stand, with no escaping, and a null value appears as
            // "null".
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
