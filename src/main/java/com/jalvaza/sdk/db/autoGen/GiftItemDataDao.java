/*
 * Maps GiftItemData to SQLite rows for greenDAO. There are twenty columns: seventeen nullable TEXT
 * and three INTEGER NOT NULL, in one fixed order shared by the Properties ordinals, createTable,
 * bindValues and both readEntity methods. bindValues writes an entity into a statement, and
 * readEntity builds or refills one from a cursor row starting at an offset. The entity has no key
 * column, so every key method answers null or false, and rows are found only by queries over
 * columns.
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

import com.jalvaza.sdk.mvp.model.gift.GiftItemData;

/**
 * DAO for table "GIFT_ITEM_DATA".
 * The entity has no primary key (its id is a String); resource is not stored.
*/
public class GiftItemDataDao extends AbstractDao<GiftItemData, Void> {

    /**
     * DaoConfig takes the table name from here, and MigrationHelper builds its _TEMP name from it;
     * it must match the name in createTable and dropTable.
     */
    public static final String TABLENAME = "GIFT_ITEM_DATA";

    /**
     * Properties of entity GiftItemData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, whether it is the primary key (false
         * for all twenty) and column name; readEntity uses the ordinal as the cursor offset.
         */
        public final static Property Id = new Property(0, String.class, "id", false, "ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Resource_id = new Property(2, String.class, "resource_id", false, "RESOURCE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Icon_url = new Property(4, String.class, "icon_url", false, "ICON_URL");
        public final static Property Service_area = new Property(5, String.class, "service_area", false, "SERVICE_AREA");
        public final static Property Value = new Property(6, String.class, "value", false, "VALUE");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
        public final static Property Rule = new Property(8, String.class, "rule", false, "RULE");
        public final static Property Remark = new Property(9, String.class, "remark", false, "REMARK");
        public final static Property Code_count = new Property(10, String.class, "code_count", false, "CODE_COUNT");
        public final static Property Receive_code_count = new Property(11, String.class, "receive_code_count", false, "RECEIVE_CODE_COUNT");
        public final static Property Start_time = new Property(12, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(13, String.class, "end_time", false, "END_TIME");
        public final static Property Type = new Property(14, String.class, "type", false, "TYPE");
        public final static Property User_code = new Property(15, String.class, "user_code", false, "USER_CODE");
        public final static Property Reservation_id = new Property(16, String.class, "reservation_id", false, "RESERVATION_ID");
        /**
         * The three int fields map to NOT NULL columns and are always bound, so they can never be
         * null the way the String columns can.
         */
        public final static Property Receive_code_percentage = new Property(17, int.class, "receive_code_percentage", false, "RECEIVE_CODE_PERCENTAGE");
        public final static Property Card_status = new Property(18, int.class, "card_status", false, "CARD_STATUS");
        public final static Property Tao_num = new Property(19, int.class, "tao_num", false, "TAO_NUM");
    }


    /**
     * Builds the DAO from its config alone, with no session.
     */
    public GiftItemDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO from its config together with the session that owns it.
     */
    public GiftItemDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes creating an existing table a no-op instead of an error;
        // SchemaOpenHelper passes false, while MigrationHelper's listener decides for upgrades.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals and the bind positions; no column is
        // declared PRIMARY KEY.
        db.execSQL("CREATE TABLE " + constraint + "\"GIFT_ITEM_DATA\" (" + //
                "\"ID\" TEXT," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"RESOURCE_ID\" TEXT," + // 2: resource_id
                "\"NAME\" TEXT," + // 3: name
                "\"ICON_URL\" TEXT," + // 4: icon_url
                "\"SERVICE_AREA\" TEXT," + // 5: service_area
                "\"VALUE\" TEXT," + // 6: value
                "\"DESCRIPTION\" TEXT," + // 7: description
                "\"RULE\" TEXT," + // 8: rule
                "\"REMARK\" TEXT," + // 9: remark
                "\"CODE_COUNT\" TEXT," + // 10: code_count
                "\"RECEIVE_CODE_COUNT\" TEXT," + // 11: receive_code_count
                "\"START_TIME\" TEXT," + // 12: start_time
                "\"END_TIME\" TEXT," + // 13: end_time
                "\"TYPE\" TEXT," + // 14: type
                "\"USER_CODE\" TEXT," + // 15: user_code
                "\"RESERVATION_ID\" TEXT," + // 16: reservation_id
                "\"RECEIVE_CODE_PERCENTAGE\" INTEGER NOT NULL," + // 17: receive_code_percentage
                "\"CARD_STATUS\" INTEGER NOT NULL," + // 18: card_status
                "\"TAO_NUM\" INTEGER NOT NULL);"); // 19: tao_num
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GIFT_ITEM_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GiftItemData entity) {
        // Bindings are cleared first because a null String field skips its bind; without the
        // clear, a reused statement could keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        // Bind positions are 1-based, one above the ordinal: id, ordinal 0, goes to position 1,
        // and reservation_id, ordinal 16, to 17.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String resource_id = entity.getResource_id();
        if (resource_id != null) {
            stmt.bindString(3, resource_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(5, icon_url);
        }
 
        String service_area = entity.getService_area();
        if (service_area != null) {
            stmt.bindString(6, service_area);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(7, value);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
 
        String rule = entity.getRule();
        if (rule != null) {
            stmt.bindString(9, rule);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(10, remark);
        }
 
        String code_count = entity.getCode_count();
        if (code_count != null) {
            stmt.bindString(11, code_count);
        }
 
        String receive_code_count = entity.getReceive_code_count();
        if (receive_code_count != null) {
            stmt.bindString(12, receive_code_count);
        }
 
        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(13, start_time);
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(14, end_time);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(15, type);
        }
 
        String user_code = entity.getUser_code();
        if (user_code != null) {
            stmt.bindString(16, user_code);
        }
 
        String reservation_id = entity.getReservation_id();
        if (reservation_id != null) {
            stmt.bindString(17, reservation_id);
        }
        // The int columns are bound with no null check at positions 18 to 20, for ordinals 17 to
        // 19.
        stmt.bindLong(18, entity.getReceive_code_percentage());
        stmt.bindLong(19, entity.getCard_status());
        stmt.bindLong(20, entity.getTao_num());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GiftItemData entity) {
        // The SQLiteStatement overload wraps the statement and reuses the same binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so null is returned for every row.
        return null;
    }    

    @Override
    public GiftItemData readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus ordinal; with offset 5, as in a joined row where other
        // columns come first, id comes from column 5 and tao_num from column 24.
        GiftItemData entity = new GiftItemData( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // resource_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon_url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // service_area
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // value
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // rule
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // remark
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // code_count
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // receive_code_count
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // start_time
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // end_time
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // type
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // user_code
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // reservation_id
            cursor.getInt(offset + 17), // receive_code_percentage
            cursor.getInt(offset + 18), // card_status
            cursor.getInt(offset + 19) // tao_num
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GiftItemData entity, int offset) {
        // Refills an existing entity with the same offsets and null checks as the constructor
        // path, so the two readers must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setResource_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setService_area(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setValue(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRule(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRemark(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCode_count(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReceive_code_count(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStart_time(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEnd_time(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setType(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUser_code(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setReservation_id(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // These columns are NOT NULL, so they are read without an isNull check.
        entity.setReceive_code_percentage(cursor.getInt(offset + 17));
        entity.setCard_status(cursor.getInt(offset + 18));
        entity.setTao_num(cursor.getInt(offset + 19));
     }

    /**
     * The rowid from an insert is not written back, as the entity has no key field to hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(GiftItemData entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(GiftItemData entity) {
        // Null for every entity, as no field is a key.
        return null;
    }

    @Override
    public boolean hasKey(GiftItemData entity) {
        // False for every entity, matching the null from getKey.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, so entities count as updateable even though getKey gives null for each.
        return true;
    }

}
