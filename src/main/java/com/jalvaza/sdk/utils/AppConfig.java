package com.jalvaza.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The host app's SDK settings, sent with every request: appid, channel and cid come from the
 * host manifest's meta-data LEWAN_APPID, LEWAN_CHANNEL and LEWAN_CID, version is the host app's
 * versionName. A missing value is "".
 */
public class AppConfig {

    /**
     * Start as "" so reading before init, or after a failed lookup, gives empty text and not null.
     */
    public static String appId = "";
    public static String channel = "";
    public static String cid = "";
    public static String version = "";

    public static void init(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            appId = readMetaData(metaData, "LEWAN_APPID");
            channel = readMetaData(metaData, "LEWAN_CHANNEL");
            cid = readMetaData(metaData, "LEWAN_CID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A separate try, so a failure while reading the meta-data still lets the version be read.
        try {
            String versionName = packageManager.getPackageInfo(packageName, 0).versionName;
            // versionName is null when the manifest sets none.
            version = versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A number in the manifest arrives as an Integer, so any value is read as text.
     */
    private static String readMetaData(Bundle metaData, String key) {
        // metaData is null when the application element has no meta-data at all.
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
