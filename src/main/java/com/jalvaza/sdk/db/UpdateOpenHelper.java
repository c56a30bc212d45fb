/*
 * Schema open helper that places its database file through SdCardDatabaseContext. On a version
 * change, onUpgrade hands MigrationHelper callbacks that create and drop every LeWanDaoMaster
 * table, and names UserInfoDao as the DAO to migrate.
 */
package com.jalvaza.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalvaza.sdk.db.autoGen.LeWanDaoMaster;
import com.jalvaza.sdk.db.autoGen.UserInfoDao;

import org.greenrobot.greendao.database.Database;

/**
 * 描    述：数据库升级管理器
 * 本类负责数据库升级，根据path存储到指定位置
 * {@link com.jalvaza.sdk.db.SdCardDatabaseContext#getDatabasePath}
 */

public class UpdateOpenHelper extends LeWanDaoMaster.SchemaOpenHelper {

    /**
     * The context argument is unused; a fresh SdCardDatabaseContext is handed to the superclass
     * instead, so the file location follows that class.
     */
    public UpdateOpenHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory) {
        super(new SdCardDatabaseContext(), name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // MigrationHelper decides when each callback runs. Both callbacks act on all tables, not
        // only the UserInfoDao table.
        MigrationHelper.migrate(db, new MigrationHelper.MigrationListener() {
            @Override
            public void createTables(Database database, boolean ifNotExists) {
                LeWanDaoMaster.createAllTables(database, ifNotExists);
            }

            @Override
            public void dropTables(Database database, boolean ifExists) {
                LeWanDaoMaster.dropAllTables(database, ifExists);
            }
        }, UserInfoDao.class);
    }
}
