/*
 * Holds fixed values shared across the SDK: service base URLs, page addresses built from the user
 * base URL, string on/off flags, design dimensions, and local database names and version numbers.
 */
package com.jalvaza.sdk.config;

public class AppConstants {
    //user domain
    public static final String USER_BASE_URL = "https://user.gamesdk.example/";

    public static final String API_BASE_URL = "https://api.gameportal.example/";

    public static final String API_TEST_BASE_URL = "https://apitest.gamesdk.example/";

    /**
     * Page paths are appended with no separator, so the base URL has to keep its trailing slash.
     */
    public static final String PROTOCOL_PAGE_URL = USER_BASE_URL + "nativeapp/page/protocol";
    public static final String HELP_PAGE_URL = USER_BASE_URL + "nativeapp/page/help";
    public static final String RECHARGE_RECORD_PAGE_URL = USER_BASE_URL + "nativeapp/page/rechargerecord";

    /**
     * Flags are strings, "1" for on and "0" for off, and are compared as strings rather than as
     * numbers.
     */
    public static final String FLAG_ON = "1";

    public static final String FLAG_OFF = "0";

    public static final int DEFAULT_INT = 0;

    public static final String DP_310_SUFFIX = "dp_310";

    public static final int DESIGN_WIDTH = 750;


    public static final String DP_300_SUFFIX = "dp_300";

    public static final int DESIGN_HEIGHT = 1334;


    public static final String UPDATE_DB_NAME = "baoruansdk_update.db";

    public static final String SDK_DB_NAME = "baoruansdk.db";

    public static final String APP_DB_NAME = "baoruansdk_app.db";

    public static final int DB_VERSION = 1;

    public static final int NO_VERSION = 0;
}
