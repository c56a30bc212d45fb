/*
 * Wraps the SDK's current activity and redirects database files to external storage.
 * getDatabasePath resolves <sdcard>/jalvaza/lewan/sdk/<name> and creates the missing directories
 * and an empty file. It falls back to the app's normal database path when no storage path exists
 * or the file cannot be created. Both openOrCreateDatabase overrides open whatever path that
 * method returns, so a helper built on this context reads and writes there.
 */
package com.jalvaza.sdk.db;

import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 描    述：替换context，将数据库保存到sdCard的指定路径
 */

public class SdCardDatabaseContext extends ContextWrapper {


    /**
     * Uses whatever activity LewanSDK holds at construction time as the base context, so that
     * activity should already be set.
     */
    public SdCardDatabaseContext() {
        super(LewanSDK.getInstance().getmAct());
    }

    @Override
    public File getDatabasePath(String name) {
        File result = null;

        // With no SD card path the app's private database path is used instead.
        String dbPath = StorageUtils.getSdcardPathOrEmpty();
        Log.d("GreenDaoContext", "数据库地址：" + dbPath);
        if (TextUtils.isEmpty(dbPath)) {
            Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
            result = super.getDatabasePath(name);
        } else {
            String dbfile = "";
            File dbFiletmp = new File(dbPath);
            // Creates the storage root first in case it is missing; the mkdirs result is not
            // checked, and a failure shows up later when the file cannot be created.
            if (!dbFiletmp.exists()) {
                dbFiletmp.mkdirs();
            }

            StringBuffer sb = new StringBuffer();
            sb.append(dbFiletmp.getPath()).append(File.separator)
                    .append("jalvaza").append(File.separator)
                    .append("lewan").append(File.separator)
                    .append("sdk");
            String dbDirPath = sb.toString();

            // The path becomes <sdcard>/jalvaza/lewan/sdk/<name>; the builder is extended after
            // dbDirPath was taken, so the directory path has no file name.
            dbfile = sb.append(File.separator).append(name).toString();
            File dbDir = new File(dbDirPath);
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }

            // flag ends true only if the file already existed or createNewFile succeeded. A false
            // return or an IOException leaves it false, which selects the default path below.
            boolean flag = false;
            File file = new File(dbfile);
            if (!file.exists()) {
                try {
                    flag = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                flag = true;
            }
            if (flag) {
                result = file;
            } else {
                result = super.getDatabasePath(name);
            }
        }
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(
                getDatabasePath(name), factory);
    }

    /**
     * The mode and errorHandler are not passed on, so this overload behaves exactly like the
     * three-argument one: same resolved path, only the cursor factory.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(
                getDatabasePath(name), factory);
    }

}
