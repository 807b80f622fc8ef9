/*
 * Persists GameDownload objects in the GAME_DOWNLOAD table for greenDAO, reading and writing their
 * public fields directly. The row key is the object's own long id, always bound and never
 * generated, and every object is treated as already keyed. Properties, the two bindValues methods
 * and both readEntity methods use one column order, so Properties ordinal n maps to bind index n+1
 * and cursor column offset+n.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.games.babysong.model.GameDownload;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAME_DOWNLOAD".
 */
public class GameDownloadDao extends AbstractDao<GameDownload, Long> {

    public static final String TABLENAME = "GAME_DOWNLOAD";

    /** Properties of entity GameDownload: one per column, in column order. */
    public static class Properties {
        /**
         * Primitive long key with no generated value; the id the caller sets becomes the row's
         * _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Pic = new Property(2, String.class, "pic", false, "PIC");
        public final static Property Gtype = new Property(3, int.class, "gtype", false, "GTYPE");
        public final static Property Ori = new Property(4, int.class, "ori", false, "ORI");
        public final static Property Ver = new Property(5, int.class, "ver", false, "VER");
        public final static Property Vip = new Property(6, int.class, "vip", false, "VIP");
        public final static Property Lock = new Property(7, int.class, "lock", false, "LOCK");
        /**
         * Unlike GAME, this table has DOWNLOAD_STATE and PROGRESS and no TAGS, PLAYCNT or BUYTYPE.
         * Positions from 3 on therefore differ between the two DAOs, and bind or cursor code
         * cannot be copied between them.
         */
        public final static Property DownloadState = new Property(8, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property Progress = new Property(9, int.class, "progress", false, "PROGRESS");
        public final static Property Time = new Property(10, long.class, "time", false, "TIME");
    }

    public GameDownloadDao(DaoConfig config) {
        super(config);
    }

    public GameDownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is the only unique column, so a plain insert of an id already present fails with a
        // primary key conflict.
        db.execSQL("CREATE TABLE " + constraint + "\"GAME_DOWNLOAD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PIC\" TEXT," + // 2: pic
                "\"GTYPE\" INTEGER NOT NULL," + // 3: gtype
                "\"ORI\" INTEGER NOT NULL," + // 4: ori
                "\"VER\" INTEGER NOT NULL," + // 5: ver
                "\"VIP\" INTEGER NOT NULL," + // 6: vip
                "\"LOCK\" INTEGER NOT NULL," + // 7: lock
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL," + // 8: downloadState
                "\"PROGRESS\" INTEGER NOT NULL," + // 9: progress
                "\"TIME\" INTEGER NOT NULL);"); // 10: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAME_DOWNLOAD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GameDownload entity) {
        // Reset first, so a null name or pic leaves its slot NULL instead of the value bound for
        // the previous object.
        stmt.clearBindings();
        // The id is bound as given; for example, 30 makes row 30. There is no NULL-id path as in
        // auto-increment tables.
        stmt.bindLong(1, entity.id);
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        String pic = entity.pic;
        if (pic != null) {
            stmt.bindString(3, pic);
        }
        // Every later field is primitive, so positions 4 to 11 are always bound.
        stmt.bindLong(4, entity.gtype);
        stmt.bindLong(5, entity.ori);
        stmt.bindLong(6, entity.ver);
        stmt.bindLong(7, entity.vip);
        stmt.bindLong(8, entity.lock);
        stmt.bindLong(9, entity.downloadState);
        stmt.bindLong(10, entity.progress);
        stmt.bindLong(11, entity.time);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GameDownload entity) {
        // Twin of the DatabaseStatement version; the two bind lists must match position for
        // position.
        stmt.clearBindings();
        stmt.bindLong(1, entity.id);
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        String pic = entity.pic;
        if (pic != null) {
            stmt.bindString(3, pic);
        }
        stmt.bindLong(4, entity.gtype);
        stmt.bindLong(5, entity.ori);
        stmt.bindLong(6, entity.ver);
        stmt.bindLong(7, entity.vip);
        stmt.bindLong(8, entity.lock);
        stmt.bindLong(9, entity.downloadState);
        stmt.bindLong(10, entity.progress);
        stmt.bindLong(11, entity.time);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GameDownload readEntity(Cursor cursor, int offset) {
        // Only name and pic are NULL-checked. The int and long columns are NOT NULL in the schema
        // and are read directly; for example, offset+8 is downloadState.
        return new GameDownload( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pic
            cursor.getInt(offset + 3), // gtype
            cursor.getInt(offset + 4), // ori
            cursor.getInt(offset + 5), // ver
            cursor.getInt(offset + 6), // vip
            cursor.getInt(offset + 7), // lock
            cursor.getInt(offset + 8), // downloadState
            cursor.getInt(offset + 9), // progress
            cursor.getLong(offset + 10) // time
        );
    }

    @Override
    public void readEntity(Cursor cursor, GameDownload entity, int offset) {
        // Overwrites all eleven fields of an existing object, id included.
        entity.id = cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.pic = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.gtype = cursor.getInt(offset + 3);
        entity.ori = cursor.getInt(offset + 4);
        entity.ver = cursor.getInt(offset + 5);
        entity.vip = cursor.getInt(offset + 6);
        entity.lock = cursor.getInt(offset + 7);
        entity.downloadState = cursor.getInt(offset + 8);
        entity.progress = cursor.getInt(offset + 9);
        entity.time = cursor.getLong(offset + 10);
    }

    @Override
    protected final Long updateKeyAfterInsert(GameDownload entity, long rowId) {
        // _id is an alias for SQLite's row id, so the rowId reported after insert is the id just
        // bound, and setting it back leaves the value as it was.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(GameDownload entity) {
        // A null entity gives null; otherwise the result is the boxed id.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(GameDownload entity) {
        // Always true, so greenDAO's save() updates and never inserts; a first write goes through
        // insert or insertOrReplace.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
