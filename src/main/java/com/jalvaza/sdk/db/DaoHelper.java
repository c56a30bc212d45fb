/*
 * Lazily builds one greenDAO master over the writable database "baoruansdk_update.db", plus one
 * shared session. The database is opened through UpdateOpenHelper, so SdCardDatabaseContext
 * decides where the file lives. getInstance(Context) must run before getDaoSession, because
 * getDaoSession uses the instance but never creates it.
 */
package com.jalvaza.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvaza.sdk.db.autoGen.DaoSession;
import com.jalvaza.sdk.db.autoGen.LeWanDaoMaster;

/**
 * 描    述：数据库帮助类
 * 持有数据库实例与会话
 */

public class DaoHelper extends LeWanDaoMaster {
    private static DaoHelper instance;
    private static DaoSession daoSession;

    private DaoHelper(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Not synchronized, so concurrent first calls could each open the database. Later calls return
     * the first instance and ignore their context.
     */
    public static DaoHelper getInstance(Context context) {
        if (instance == null) {
            LeWanDaoMaster.SchemaOpenHelper openHelper = new UpdateOpenHelper(context, "baoruansdk_update.db", null);
            SQLiteDatabase database = openHelper.getWritableDatabase();

            instance = new DaoHelper(database);
        }

        // The session is created once and shared by every later caller.
        if (daoSession == null) {
            daoSession = instance.newSession();
        }

        return instance;
    }

    public static DaoSession getDaoSession(){
        if (daoSession == null) {
            daoSession = instance.newSession();
        }
        return daoSession;
    }
}
