/*
 * Maps UserInfo accounts to rows of a fifteen-column SQLite table for greenDAO. bindValues fills
 * statement parameters 1 to 15, and the readEntity methods read cursor columns offset+0 to
 * offset+14. All of these follow the order of createTable and the Properties ordinals, so a column
 * change has to be made in each of them and in UserInfo's constructor. Primitive fields use NOT
 * NULL columns: the boolean is stored as an integer 1 or 0 and the float as REAL. No column is a
 * key, so the key methods return null or false; lookups go through Properties conditions, as the
 * account helper in the dao package does with Short_uid and Uid.
 */
package com.jalvaza.sdk.db.autoGen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import com.jalvaza.sdk.mvp.model.user.UserInfo;

/**
 * DAO for table "USER_INFO".
 * The entity has no primary key: rows are found through {@link Properties#Short_uid}.
*/
public class UserInfoDao extends AbstractDao<UserInfo, Void> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n means cursor column offset+n and bind parameter n+1. For example, Short_uid,
         * ordinal 12, is bound at 13 and read at offset+12.
         */
        public final static Property Uid = new Property(0, String.class, "uid", false, "UID");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property Token = new Property(3, String.class, "token", false, "TOKEN");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property LastAccountName = new Property(5, String.class, "lastAccountName", false, "LAST_ACCOUNT_NAME");
        public final static Property LastLoginPackage = new Property(6, String.class, "lastLoginPackage", false, "LAST_LOGIN_PACKAGE");
        public final static Property LastLoginGameName = new Property(7, String.class, "lastLoginGameName", false, "LAST_LOGIN_GAME_NAME");
        /**
         * Stored as INTEGER NOT NULL; queryAll in the account helper sorts on it in descending
         * order.
         */
        public final static Property LastLoginTime = new Property(8, long.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
        public final static Property Avatar_url = new Property(9, String.class, "avatar_url", false, "AVATAR_URL");
        /**
         * Declared boolean but kept in an INTEGER column, written as 1 or 0.
         */
        public final static Property Is_auto_login = new Property(10, boolean.class, "is_auto_login", false, "IS_AUTO_LOGIN");
        /**
         * The float lives in a REAL column, widened to double on write and narrowed back on read.
         */
        public final static Property Amount = new Property(11, float.class, "amount", false, "AMOUNT");
        /**
         * Nullable text; the account helper treats a null value as an account without a short_uid
         * and matches it by Uid instead.
         */
        public final static Property Short_uid = new Property(12, String.class, "short_uid", false, "SHORT_UID");
        public final static Property Email = new Property(13, String.class, "email", false, "EMAIL");
        public final static Property Has_authentication = new Property(14, int.class, "has_authentication", false, "HAS_AUTHENTICATION");
    }


    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column has a UNIQUE or PRIMARY KEY constraint, so several rows can share a UID or
        // SHORT_UID. The account helper avoids that by deleting matches before each insert.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"UID\" TEXT," + // 0: uid
                "\"USERNAME\" TEXT," + // 1: username
                "\"MOBILE\" TEXT," + // 2: mobile
                "\"TOKEN\" TEXT," + // 3: token
                "\"PASSWORD\" TEXT," + // 4: password
                "\"LAST_ACCOUNT_NAME\" TEXT," + // 5: lastAccountName
                "\"LAST_LOGIN_PACKAGE\" TEXT," + // 6: lastLoginPackage
                "\"LAST_LOGIN_GAME_NAME\" TEXT," + // 7: lastLoginGameName
                "\"LAST_LOGIN_TIME\" INTEGER NOT NULL," + // 8: lastLoginTime
                "\"AVATAR_URL\" TEXT," + // 9: avatar_url
                "\"IS_AUTO_LOGIN\" INTEGER NOT NULL," + // 10: is_auto_login
                "\"AMOUNT\" REAL NOT NULL," + // 11: amount
                "\"SHORT_UID\" TEXT," + // 12: short_uid
                "\"EMAIL\" TEXT," + // 13: email
                "\"HAS_AUTHENTICATION\" INTEGER NOT NULL);"); // 14: has_authentication
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Clearing first matters because null strings are skipped. Otherwise a reused statement
        // would keep the previous account's value at that index instead of NULL.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String lastAccountName = entity.getLastAccountName();
        if (lastAccountName != null) {
            stmt.bindString(6, lastAccountName);
        }
 
        String lastLoginPackage = entity.getLastLoginPackage();
        if (lastLoginPackage != null) {
            stmt.bindString(7, lastLoginPackage);
        }
 
        String lastLoginGameName = entity.getLastLoginGameName();
        if (lastLoginGameName != null) {
            stmt.bindString(8, lastLoginGameName);
        }
        // The primitive long is always bound, so LAST_LOGIN_TIME NOT NULL holds; an unset time is
        // stored as 0.
        stmt.bindLong(9, entity.getLastLoginTime());
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(10, avatar_url);
        }
        // true becomes 1 and false becomes 0, the encoding readEntity reverses with a nonzero
        // test.
        stmt.bindLong(11, entity.getIs_auto_login() ? 1L: 0L);
        // Widened to double: 0.1f is stored as 0.10000000149011612, and getFloat on read narrows
        // it back to 0.1f.
        stmt.bindDouble(12, entity.getAmount());
 
        String short_uid = entity.getShort_uid();
        if (short_uid != null) {
            stmt.bindString(13, short_uid);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(14, email);
        }
        // Always bound, so HAS_AUTHENTICATION NOT NULL holds.
        stmt.bindLong(15, entity.getHas_authentication());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Wraps the raw Android statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * No key column exists, so there is never a key to read.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order to UserInfo's fifteen-parameter constructor. Text
        // columns map SQL NULL to null, while the four NOT NULL columns are read directly without
        // a null check.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // token
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lastAccountName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lastLoginPackage
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // lastLoginGameName
            cursor.getLong(offset + 8), // lastLoginTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // avatar_url
            cursor.getShort(offset + 10) != 0, // is_auto_login
            cursor.getFloat(offset + 11), // amount
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // short_uid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // email
            cursor.getInt(offset + 14) // has_authentication
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refills an existing object field by field with the same mapping as the constructor path.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastAccountName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastLoginPackage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastLoginGameName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastLoginTime(cursor.getLong(offset + 8));
        entity.setAvatar_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any nonzero value reads as true, so a stored 2 also gives true, and 0 gives false.
        entity.setIs_auto_login(cursor.getShort(offset + 10) != 0);
        entity.setAmount(cursor.getFloat(offset + 11));
        entity.setShort_uid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEmail(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHas_authentication(cursor.getInt(offset + 14));
     }

    /**
     * The insert's row id is discarded; UserInfo has no field to hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(UserInfo entity) {
        return null;
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // Always false, since no entity carries a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
