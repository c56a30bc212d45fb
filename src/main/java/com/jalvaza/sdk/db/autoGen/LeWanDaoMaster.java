/*
 * Ties three DAOs, LeWanMessageDao, UserInfoDao and GiftItemDataDao, to one database at schema
 * version AppConstants.DB_VERSION. Static helpers create or drop all their tables. The
 * constructors register each DAO's config, and newSession passes those configs to a DaoSession.
 * SchemaOpenHelper is abstract and creates every table when the database is first made.
 */
package com.jalvaza.sdk.db.autoGen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvaza.sdk.config.AppConstants;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version {@link AppConstants#DB_VERSION}): knows all DAOs.
 */
public class LeWanDaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the stored version, so raising AppConstants.DB_VERSION
     * is what sends an existing database into the upgrade path.
     */
    public static final int SCHEMA_VERSION = AppConstants.DB_VERSION;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The same three DAOs appear in createAllTables, dropAllTables and the constructor; a new
        // DAO must be added to all three.
        LeWanMessageDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        GiftItemDataDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        LeWanMessageDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        GiftItemDataDao.dropTable(db, ifExists);
    }

    public LeWanDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public LeWanDaoMaster(Database db) {
        // registerDaoClass builds a DaoConfig for each DAO into daoConfigMap, which both
        // newSession overloads pass on.
        super(db, SCHEMA_VERSION);
        registerDaoClass(LeWanMessageDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(GiftItemDataDao.class);
    }

    public DaoSession newSession() {
        // The default identity scope is Session; the overload below lets the caller pick another
        // IdentityScopeType.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False, because on a newly made database none of the tables exist yet.
            createAllTables(db, false);
        }
    }
}
