package com.jalvaza.sdk.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Paths on the external storage (SD card).
 */
public class StorageUtils {

    /**
     * The external storage directory, or "" when no storage is mounted.
     */
    public static String getSdcardPathOrEmpty() {
        // Only MEDIA_MOUNTED counts; read-only storage also gives "", as callers create
        // directories here.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        File dir = Environment.getExternalStorageDirectory();
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /**
     * &lt;sd&gt;/dir1/dir2/.../fileName, creating the directories; "" when no storage is mounted.
     * For example ("baoruansdk.db", "jalvaza", "lewan", "sdk") gives
     * &lt;sd&gt;/jalvaza/lewan/sdk/baoruansdk.db, where SdCardDatabaseContext keeps its databases.
     */
    public static String buildFilePath(String fileName, String... dirs) {
        String sdcardPath = getSdcardPathOrEmpty();
        if (TextUtils.isEmpty(sdcardPath)) {
            return "";
        }
        File dir = new File(sdcardPath);
        // With no dirs, the file sits directly in the storage root.
        for (String name : dirs) {
            dir = new File(dir, name);
        }
        if (!dir.exists()) {
            // mkdirs creates every missing level of the path.
            dir.mkdirs();
        }
        return new File(dir, fileName).getPath();
    }
}
