/*
 * Stores DownData objects in the DOWN_DATA table through greenDAO, one row per resource, keyed by
 * a generated _id. Properties fixes each field's column and order, and createTable and dropTable
 * handle the schema. The two bindValues methods copy an object into a statement, and readEntity
 * copies a cursor row back. Positions must agree everywhere: Properties ordinal n, bind index n+1
 * and cursor column offset+n name the same field.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import entities.DownData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWN_DATA".
 */
public class DownDataDao extends AbstractDao<DownData, Long> {

    public static final String TABLENAME = "DOWN_DATA";

    /** Properties of entity DownData: one per column, in column order. */
    public static class Properties {
        /**
         * Long rather than long, so a row not yet inserted can carry a null id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ResId = new Property(1, int.class, "resId", false, "RES_ID");
        public final static Property Pid = new Property(2, int.class, "pid", false, "PID");
        public final static Property State = new Property(3, int.class, "state", false, "STATE");
        public final static Property Progress = new Property(4, int.class, "progress", false, "PROGRESS");
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Data = new Property(7, String.class, "data", false, "DATA");
    }

    public DownDataDao(DaoConfig config) {
        super(config);
    }

    public DownDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // RES_ID is UNIQUE, so storing the same resource twice with a plain insert fails. PID,
        // STATE, PROGRESS and CREATE_TIME are NOT NULL and are always bound from primitive
        // getters.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"RES_ID\" INTEGER NOT NULL UNIQUE," + // 1: resId
                "\"PID\" INTEGER NOT NULL," + // 2: pid
                "\"STATE\" INTEGER NOT NULL," + // 3: state
                "\"PROGRESS\" INTEGER NOT NULL," + // 4: progress
                "\"CREATE_TIME\" INTEGER NOT NULL," + // 5: createTime
                "\"NAME\" TEXT," + // 6: name
                "\"DATA\" TEXT);"); // 7: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownData entity) {
        // Clearing first matters because name and data are only bound when non-null; without it, a
        // reused statement would keep the last row's text in those slots.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unbound id inserts NULL into _id, and AUTOINCREMENT then assigns a value above any id
        // the table has used.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getResId());
        stmt.bindLong(3, entity.getPid());
        stmt.bindLong(4, entity.getState());
        stmt.bindLong(5, entity.getProgress());
        stmt.bindLong(6, entity.getCreateTime());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(8, data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownData entity) {
        // Mirror of the DatabaseStatement method for the platform statement type; a change to one
        // needs the same change here.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getResId());
        stmt.bindLong(3, entity.getPid());
        stmt.bindLong(4, entity.getState());
        stmt.bindLong(5, entity.getProgress());
        stmt.bindLong(6, entity.getCreateTime());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(8, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownData readEntity(Cursor cursor, int offset) {
        // Argument order follows column order; for example, with offset 0, column 3 becomes state
        // and column 4 becomes progress.
        return new DownData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // resId
            cursor.getInt(offset + 2), // pid
            cursor.getInt(offset + 3), // state
            cursor.getInt(offset + 4), // progress
            cursor.getLong(offset + 5), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // data
        );
    }

    @Override
    public void readEntity(Cursor cursor, DownData entity, int offset) {
        // Same mapping as the constructor path, written into an object that already exists.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResId(cursor.getInt(offset + 1));
        entity.setPid(cursor.getInt(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
        entity.setProgress(cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setData(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownData entity, long rowId) {
        // Copies SQLite's new row id into the object, so later saves and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownData entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DownData entity) {
        // An object with a null id counts as not stored yet, so greenDAO's save() inserts it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
