/*
 * Opens an SQLite file, by fixed name or by a given path, at schema version 7 without creating,
 * upgrading or downgrading any tables, so callers read only the tables the file already holds.
 */
package com.jalvaza.sdk.db.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 7;

    public AccountDbHelper(Context context) {
        super(context, "baoruansdk.db", null, DATABASE_VERSION);
    }

    public AccountDbHelper(String path, Context context) {
        super(context, path, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // nothing to do
    }

    /**
     * The empty override keeps the helper from throwing when the file records a version above 7.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }




}
