/*
 * Maps CollectionSources objects to rows of the DOWN_COLL_DATA table for greenDAO. Properties
 * gives each field's column and position, createTable and dropTable manage the schema, and
 * bindValues writes an object into a statement. The readEntity and key methods turn cursor rows
 * back into objects. Column position ties these together: Properties ordinal n is bind index n+1
 * and cursor column offset+n, so adding or reordering a column means changing all of them in step.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import entities.CollectionSources;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWN_COLL_DATA".
 */
public class DownCollDataDao extends AbstractDao<CollectionSources, Long> {

    public static final String TABLENAME = "DOWN_COLL_DATA";

    /** Properties of entity CollectionSources: one per column, in column order. */
    public static class Properties {
        /**
         * The key is a nullable Long, so an unsaved object can have no id and let SQLite choose
         * one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Rid = new Property(1, int.class, "rid", false, "RID");
        public final static Property CollType = new Property(2, int.class, "collType", false, "COLL_TYPE");
        public final static Property ChildNum = new Property(3, int.class, "childNum", false, "CHILD_NUM");
        public final static Property DownloadingNums = new Property(4, int.class, "downloadingNums", false, "DOWNLOADING_NUMS");
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Data = new Property(7, String.class, "data", false, "DATA");
    }

    public DownCollDataDao(DaoConfig config) {
        super(config);
    }

    public DownCollDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // throws if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // RID is UNIQUE, so a plain insert of a second row with an rid already stored fails with a
        // constraint error. AUTOINCREMENT means a freed _id is never handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_COLL_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"RID\" INTEGER NOT NULL UNIQUE," + // 1: rid
                "\"COLL_TYPE\" INTEGER NOT NULL," + // 2: collType
                "\"CHILD_NUM\" INTEGER NOT NULL," + // 3: childNum
                "\"DOWNLOADING_NUMS\" INTEGER NOT NULL," + // 4: downloadingNums
                "\"CREATE_TIME\" INTEGER NOT NULL," + // 5: createTime
                "\"NAME\" TEXT," + // 6: name
                "\"DATA\" TEXT);"); // 7: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_COLL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectionSources entity) {
        // The statement is reused between rows, and nullable columns are skipped when null.
        // Clearing first is what makes a skipped column NULL rather than the previous row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id unbound, and SQLite then assigns a fresh row id on insert; for
        // example, the first row in an empty new table gets 1.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRid());
        stmt.bindLong(3, entity.getCollType());
        stmt.bindLong(4, entity.getChildNum());
        stmt.bindLong(5, entity.getDownloadingNums());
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
    protected final void bindValues(SQLiteStatement stmt, CollectionSources entity) {
        // Same bindings as the DatabaseStatement version, for the platform SQLiteStatement; the
        // two must stay identical.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRid());
        stmt.bindLong(3, entity.getCollType());
        stmt.bindLong(4, entity.getChildNum());
        stmt.bindLong(5, entity.getDownloadingNums());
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
        // offset is where this entity's columns begin in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CollectionSources readEntity(Cursor cursor, int offset) {
        // NOT NULL columns are read straight with getInt or getLong; only id, name and data are
        // checked for NULL, so a null name or data comes back as null.
        return new CollectionSources( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // rid
            cursor.getInt(offset + 2), // collType
            cursor.getInt(offset + 3), // childNum
            cursor.getInt(offset + 4), // downloadingNums
            cursor.getLong(offset + 5), // createTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // data
        );
    }

    @Override
    public void readEntity(Cursor cursor, CollectionSources entity, int offset) {
        // Refreshes an existing object in place, using the same column mapping as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRid(cursor.getInt(offset + 1));
        entity.setCollType(cursor.getInt(offset + 2));
        entity.setChildNum(cursor.getInt(offset + 3));
        entity.setDownloadingNums(cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setData(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(CollectionSources entity, long rowId) {
        // After an insert, SQLite's row id is the new _id, so the object receives it. For example,
        // inserting with a null id that yields row 5 leaves getId() equal to 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CollectionSources entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CollectionSources entity) {
        // greenDAO's save() updates when this is true and inserts otherwise, so an object with no
        // id is treated as new.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
