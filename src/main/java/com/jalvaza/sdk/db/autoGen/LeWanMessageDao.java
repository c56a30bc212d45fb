/*
 * Maps LeWanMessage objects to rows of an eight-column SQLite table for greenDAO, in both
 * directions. bindValues writes fields into statement parameters 1 to 8, and the two readEntity
 * methods read cursor columns offset+0 to offset+7. Both follow the column order fixed by
 * createTable and Properties, so the three must change together. The key methods return null or
 * false and the insert row id is dropped, so no object is tied to its row; rows can be reached
 * only through conditions on the Properties columns.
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

import com.jalvaza.sdk.mvp.model.message.LeWanMessage;

/**
 * DAO for table "LE_WAN_MESSAGE".
 * The entity has no primary key (its id is a String).
*/
public class LeWanMessageDao extends AbstractDao<LeWanMessage, Void> {

    public static final String TABLENAME = "LE_WAN_MESSAGE";

    /**
     * Properties of entity LeWanMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each first argument is the column ordinal: Is_read is ordinal 7, read at cursor offset+7
         * and bound at parameter 8. The false flag marks that no column is the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Icon_url = new Property(6, String.class, "icon_url", false, "ICON_URL");
        public final static Property Is_read = new Property(7, int.class, "is_read", false, "IS_READ");
    }


    public LeWanMessageDao(DaoConfig config) {
        super(config);
    }
    
    public LeWanMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, SQLite rejects it for an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only IS_READ is NOT NULL, matching the primitive int field; the text columns accept NULL
        // for null fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LE_WAN_MESSAGE\" (" + //
                "\"ID\" TEXT," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"CONTENT\" TEXT," + // 3: content
                "\"TIME\" TEXT," + // 4: time
                "\"URL\" TEXT," + // 5: url
                "\"ICON_URL\" TEXT," + // 6: icon_url
                "\"IS_READ\" INTEGER NOT NULL);"); // 7: is_read
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite rejects dropping a table that is not there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LE_WAN_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LeWanMessage entity) {
        // Clearing is needed because null fields are skipped below. Without it, a statement reused
        // for a second entity would keep the first entity's value at that index; a cleared
        // parameter is stored as NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(7, icon_url);
        }
        // Bound unconditionally since the int field cannot be null, which keeps IS_READ NOT NULL
        // satisfied.
        stmt.bindLong(8, entity.getIs_read());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LeWanMessage entity) {
        // Wraps the raw Android statement so both overloads share the binding code above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is never a key to read.
        return null;
    }    

    @Override
    public LeWanMessage readEntity(Cursor cursor, int offset) {
        // offset is added to every column index, so with offset 0 columns 0 to 7 are read. Text
        // columns map SQL NULL to null, while is_read is read directly because its column is NOT
        // NULL.
        LeWanMessage entity = new LeWanMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // icon_url
            cursor.getInt(offset + 7) // is_read
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LeWanMessage entity, int offset) {
        // Refills an existing object with the same column mapping as the constructor path,
        // overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIcon_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIs_read(cursor.getInt(offset + 7));
     }

    /**
     * The SQLite row id of the insert is discarded because the entity has no field to hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(LeWanMessage entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /**
     * Null key for every entity, consistent with hasKey returning false.
     */
    @Override
    public Void getKey(LeWanMessage entity) {
        return null;
    }

    @Override
    public boolean hasKey(LeWanMessage entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
