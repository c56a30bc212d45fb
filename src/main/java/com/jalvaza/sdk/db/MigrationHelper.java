/*
 * Upgrades a greenDAO schema while keeping rows. Each listed table that exists is first copied
 * into a _TEMP table. The listener's dropTables and createTables then run. Each temp copy is
 * copied back into its new table through the columns both versions share, and then dropped.
 * Columns found only in the old table are lost.
 */
package com.jalvaza.sdk.db;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描    述：数据库升级时迁移数据
 * 给定表的数据先存入临时表，所有表删除重建后，再把两边都有的列拷回新表
 */

public class MigrationHelper {

    private static final String TEMP_SUFFIX = "_TEMP";

    /**
     * The caller supplies the schema's create and drop, for example LeWanDaoMaster.createAllTables
     * and dropAllTables.
     */
    public interface MigrationListener {
        void createTables(Database db, boolean ifNotExists);

        void dropTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, MigrationListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // DaoConfig reads each DAO's table name and column list.
        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            configs.add(new DaoConfig(db, daoClass));
        }
        for (DaoConfig config : configs) {
            if (tableExists(db, config.tablename)) {
                String tempTable = config.tablename + TEMP_SUFFIX;
                // A temp table left from an earlier run is dropped first, so CREATE ... AS SELECT
                // does not fail on an existing name.
                db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
                db.execSQL("CREATE TABLE \"" + tempTable + "\" AS SELECT * FROM \"" + config.tablename + "\"");
            }
        }
        // The drop passes true and the create false, so the create relies on the drop having
        // removed every table first.
        listener.dropTables(db, true);
        listener.createTables(db, false);
        for (DaoConfig config : configs) {
            String tempTable = config.tablename + TEMP_SUFFIX;
            // A table that did not exist before the upgrade has no temp copy and is left empty.
            if (!tableExists(db, tempTable)) {
                continue;
            }
            List<String> oldColumns = getColumns(db, tempTable);
            List<String> columns = new ArrayList<>();
            // Example: old columns ID, NAME and new columns ID, NAME, TYPE copy through
            // "ID","NAME", and TYPE gets its column default.
            for (String column : config.allColumns) {
                if (oldColumns.contains(column)) {
                    columns.add("\"" + column + "\"");
                }
            }
            // With no shared column no rows are copied, but the temp table is still dropped.
            if (columns.size() > 0) {
                String columnList = TextUtils.join(",", columns);
                db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + columnList + ") SELECT "
                        + columnList + " FROM \"" + tempTable + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTable + "\"");
        }
    }

    private static boolean tableExists(Database db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(Database db, String tableName) {
        // LIMIT 0 returns only the header, giving column names without reading rows.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + tableName + "\" LIMIT 0", null);
        try {
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
    }
}
