/*
 * Maps model.ChatData objects to rows of the CHAT_DATA table for greenDAO's AbstractDao, which
 * calls the bind, read and key methods here. Properties gives each field a column index and SQL
 * name. Those indexes must match the column order in createTable, the bind positions in bindValues
 * (index plus one) and the cursor offsets in readEntity. On insert the id may be left null so
 * SQLite assigns one, and updateKeyAfterInsert then copies that row id into the entity.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/** provides access to {@link model.ChatData}. */
public class ChatDataDao extends AbstractDao<model.ChatData,  Long> {
    
    public static final String TABLENAME = "CHAT_DATA";

    /** properties for its columns. */
    public static class Properties {
        /**
         * primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0,  Long.class,
                "id", true, "_id");
        /**
         * The first argument is the column position shared by the bind and read code, and the last
         * is the SQL column name, which uses underscores where the field name does not.
         */
        public final static Property RobotId = new Property(1,  long.class,
                "robotId", false, "robot_id");
        public final static Property Direction = new Property(2,  int.class,
                "direction", false, "direction");
        public final static Property Msg = new Property(3,  String.class,
                "msg", false, "msg");
        public final static Property FinishReason = new Property(4,  String.class,
                "finishReason", false, "finish_reason");
        /**
         * Stored as 1 or 0 in the islastmsg column, and readEntity turns any non-zero value back
         * into true.
         */
        public final static Property IsLastMsg = new Property(5,  boolean.class,
                "isLastMsg", false, "islastmsg");
        public final static Property CreateTime = new Property(6,  long.class,
                "createTime", false, "create_time");
    }

  
    
    public ChatDataDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public ChatDataDao(org.greenrobot.greendao.internal.DaoConfig config,  DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false the statement throws when the table is absent; with true it does
        // nothing in that case.
        final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_DATA\"";
        db.execSQL(sql);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passing true lets this run on a database that already holds the table; the column order
        // here is property index 0 to 6.
        final String constraint = ifNotExists? "IF NOT EXISTS ": "";
        final String sql = "CREATE TABLE " + constraint + "\"CHAT_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"robot_id\" INTEGER NOT NULL ," + // 1: robotId
                "\"direction\" INTEGER NOT NULL ," + // 2: direction
                "\"msg\" TEXT," + // 3: msg
                "\"finish_reason\" TEXT," + // 4: finishReason
                "\"islastmsg\" INTEGER NOT NULL ," + // 5: isLastMsg
                "\"create_time\" INTEGER NOT NULL );"; // 6: createTime
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, model.ChatData entity) {
        // Clearing comes first because a null id, msg or finishReason is skipped below, and
        // without the clear that parameter would keep the previous entity's value instead of
        // binding as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id inserts as NULL, so the AUTOINCREMENT key is chosen by SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRobotId());
        stmt.bindLong(3, entity.getDirection());
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(4, msg);
        }
 
        String finishReason = entity.getFinishReason();
        if (finishReason != null) {
            stmt.bindString(5, finishReason);
        }
        stmt.bindLong(6, entity.isLastMsg() ? 1L: 0L);
        stmt.bindLong(7, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, model.ChatData entity) {
        // Same bindings as the SQLiteStatement overload, through greenDAO's statement type; the
        // two overloads must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRobotId());
        stmt.bindLong(3, entity.getDirection());
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(4, msg);
        }
 
        String finishReason = entity.getFinishReason();
        if (finishReason != null) {
            stmt.bindString(5, finishReason);
        }
        stmt.bindLong(6, entity.isLastMsg() ? 1L: 0L);
        stmt.bindLong(7, entity.getCreateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 3 the id comes
        // from column 3; a NULL id is returned as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public model.ChatData readEntity(Cursor cursor, int offset) {
        // Property k is read from column offset+k, so offset 0 reads robotId from column 1 and
        // createTime from column 6. Nullable columns pass through isNull first, while NOT NULL
        // columns are read directly.
        model.ChatData entity = new model.ChatData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // robotId
            cursor.getInt(offset + 2), // direction
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msg
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // finishReason
            cursor.getShort(offset + 5) != 0, // isLastMsg
            cursor.getLong(offset + 6) // createTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, model.ChatData entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column mapping as
        // the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRobotId(cursor.getLong(offset + 1));
        entity.setDirection(cursor.getInt(offset + 2));
        entity.setMsg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFinishReason(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastMsg(cursor.getShort(offset + 5) != 0);
        entity.setCreateTime(cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(model.ChatData entity, long rowId) {
        // Receives the row id of the insert, so an entity inserted with a null id holds its new
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(model.ChatData entity) {
        // A null entity yields null here, whereas hasKey below calls getId on its argument and so
        // needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(model.ChatData entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
