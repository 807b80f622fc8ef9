/*
 * Maps HisData objects to HIS_DATA rows for greenDAO, with a generated _id and at most one row per
 * rid. Properties lists the six columns in order, and createTable and dropTable handle the schema.
 * bindValues fills insert and update statements, and readEntity rebuilds or refreshes objects from
 * a cursor. All of them rely on ordinal n being bind index n+1 and cursor column offset+n.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import entities.HisData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HIS_DATA".
 */
public class HisDataDao extends AbstractDao<HisData, Long> {

    public static final String TABLENAME = "HIS_DATA";

    /** Properties of entity HisData: one per column, in column order. */
    public static class Properties {
        /**
         * Nullable Long key: null until the first insert assigns one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Rid = new Property(1, int.class, "rid", false, "RID");
        public final static Property RootId = new Property(2, int.class, "rootId", false, "ROOT_ID");
        public final static Property UpdateTime = new Property(3, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Data = new Property(5, String.class, "data", false, "DATA");
    }

    public HisDataDao(DaoConfig config) {
        super(config);
    }

    public HisDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // RID is UNIQUE, so each rid has at most one history row. A plain insert of an existing
        // rid fails, while an update by _id or greenDAO's insertOrReplace does not hit that
        // conflict.
        db.execSQL("CREATE TABLE " + constraint + "\"HIS_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"RID\" INTEGER NOT NULL UNIQUE," + // 1: rid
                "\"ROOT_ID\" INTEGER NOT NULL," + // 2: rootId
                "\"UPDATE_TIME\" INTEGER NOT NULL," + // 3: updateTime
                "\"NAME\" TEXT," + // 4: name
                "\"DATA\" TEXT);"); // 5: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIS_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HisData entity) {
        // Reset before binding, because name and data are skipped when null and the statement is
        // reused.
        stmt.clearBindings();
        Long id = entity.getId();
        // Left unbound when null so SQLite generates _id. AUTOINCREMENT keeps it above every id
        // used before; for example, after rows 1 to 4 were inserted and deleted, the next is 5.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRid());
        stmt.bindLong(3, entity.getRootId());
        stmt.bindLong(4, entity.getUpdateTime());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(6, data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HisData entity) {
        // Same bindings for the platform SQLiteStatement; keep both in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRid());
        stmt.bindLong(3, entity.getRootId());
        stmt.bindLong(4, entity.getUpdateTime());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(6, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HisData readEntity(Cursor cursor, int offset) {
        // Only id, name and data may be NULL; rid, rootId and updateTime are NOT NULL and are read
        // without checks.
        return new HisData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // rid
            cursor.getInt(offset + 2), // rootId
            cursor.getLong(offset + 3), // updateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // data
        );
    }

    @Override
    public void readEntity(Cursor cursor, HisData entity, int offset) {
        // Refreshes an existing object with the same column mapping as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRid(cursor.getInt(offset + 1));
        entity.setRootId(cursor.getInt(offset + 2));
        entity.setUpdateTime(cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(HisData entity, long rowId) {
        // Writes the generated row id into the object and returns it as the key; for example, 5
        // after the insert described above.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HisData entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(HisData entity) {
        // A null id means the object is not yet stored, so greenDAO's save() inserts it; a set id
        // makes save() update instead.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
