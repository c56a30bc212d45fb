/*
 * Gives the process one reader over two account databases: the app's own baoruansdk.db, which may
 * hold a formdata table of name/value rows, and a baoruansdk.db file in shared storage that holds
 * a user_info table. Both are opened in the constructor, which runs once through getInstance. The
 * shared file is opened only if it exists at that moment, and every user_info method returns early
 * without it. loadUsers turns user_info rows into UserInfo objects with the newest login first,
 * while clearUsers and removeUser delete rows from that same table.
 */
package com.jalvaza.sdk.db.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountStore {

    /**
     * 读取 baoruansdk.db 中的账号数据
     * **/
    private static final String FORM_TABLE = "formdata";

    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE = "value";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    /**
     * formDatabase is always opened. userDatabase stays null when the shared file did not exist at
     * construction, and opening it is not retried later.
     */
    private SQLiteDatabase formDatabase = null, userDatabase = null;
    private static volatile AccountStore instance = null;

    private AccountStore(Context context) {
        String sdk_db_path= StorageUtils.buildFilePath("baoruansdk.db"
                , "jalvaza", "lewan", "sdk");
        formDatabase = new AccountDbHelper(context).getReadableDatabase();
        if (new File(sdk_db_path).exists()) {
            userDatabase = new AccountDbHelper(sdk_db_path, context).getReadableDatabase();
        }
    }

    /**
     * Double-checked creation: reading the volatile field without a lock skips locking once the
     * instance exists, and createInstance checks again under the class lock so two first callers
     * cannot build two stores. Only the first caller's context is used.
     */
    public static AccountStore getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    synchronized private static AccountStore createInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context);
        }
        return instance;
    }


    /**
     * Returns null when the shared file is absent but an empty list when the file exists and no
     * row qualifies, so callers must handle both cases.
     */
    public List<UserInfo> loadUsers() {
        List<UserInfo> infos = null;
        if (userDatabase == null) {
            return null;
        }
        // The bare where lastLoginTime keeps only rows whose value SQLite treats as true, so rows
        // with a null or zero lastLoginTime are left out. The rest come newest first.
        Cursor cursor = userDatabase.rawQuery("select * from user_info where lastLoginTime order by lastLoginTime desc", null);
        infos = new ArrayList<UserInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserInfo info = new UserInfo();
                info.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                info.setLastAccountName(cursor.getString(cursor.getColumnIndex("last_account_name")));
                info.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                info.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                info.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                info.setToken(cursor.getString(cursor.getColumnIndex("token")));
                info.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
                info.setShort_uid(cursor.getString(cursor.getColumnIndex("short_uid")));
                infos.add(info);
            }
        }
        if (cursor != null) cursor.close();
        return infos;
    }
    public void clearUsers() {
        if (userDatabase == null)
            return;
        userDatabase.execSQL("DELETE FROM user_info");
    }
    /**
     * Scans sqlite_master first so that the formdata query runs only when that table exists in the
     * app's own database.
     */
    public void readFormDataAccounts() {
        if (formDatabase == null) {
            return;
        }
        Cursor mCursor = formDatabase.rawQuery("select name from sqlite_master where type='table';",
                null);
        boolean exist = false;
        while (mCursor.moveToNext()) {
//            遍历出表名
            String name = mCursor.getString(0);
            if (name.equals(FORM_TABLE)) {
                exist = true;
                break;
            }
        }
        mCursor.close();
        if (exist) {
            Cursor cursor = formDatabase.query(FORM_TABLE, new String[] {COLUMN_NAME, COLUMN_VALUE},
                    null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
//                    通过字段名来取数据
                    String username = null, password = null;
                    // Rows are taken two at a time: the current row and the next one each fill
                    // username or password according to their name column. A username row followed
                    // by a password row, in either order, yields both values. A row whose name is
                    // neither is skipped, and a lone row leaves one value null.
                    if (name.equals(KEY_USERNAME)) {
                        username = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
                    } else if (name.equals(KEY_PASSWORD)) {
                        password = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
                    }
                    if (cursor.moveToNext()) {
                        String name1 = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                        if (name1.equals(KEY_USERNAME)) {
                            username = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
                        } else if (name1.equals(KEY_PASSWORD)) {
                            password = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
                        }
                    }
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        // the account is built but not stored anywhere
                        UserInfo info = new UserInfo();
                        info.setUsername(username);
                        info.setLastAccountName(username);
                        info.setPassword(password);
                    }
                }
                cursor.close();
            }
            return;
        }
        return ;
    }
    /**
     * Deletes every user_info row whose uid matches. Nothing happens when the shared file was
     * absent.
     */
    public void removeUser(String uid) {
        if (userDatabase == null)
            return;
        userDatabase.delete("user_info", "uid=?", new String[]{uid});
    }
}
