/*
 * Maps Game objects, whose fields are read and written directly, to the GAME table for greenDAO.
 * Unlike tables with a generated key, _id here is a plain long supplied by the caller: it is
 * always bound, never NULL, and hasKey reports every object as already keyed. Properties,
 * bindValues and readEntity share one column order, so Properties ordinal n is bind index n+1 and
 * cursor column offset+n.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.games.babysong.model.Game;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAME".
 */
public class GameDao extends AbstractDao<Game, Long> {

    public static final String TABLENAME = "GAME";

    /** Properties of entity Game: one per column, in column order. */
    public static class Properties {
        /**
         * A primitive long key, so a Game always has an id, and 0 is bound as an ordinary value
         * rather than meaning unset.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Pic = new Property(2, String.class, "pic", false, "PIC");
        public final static Property Tags = new Property(3, String.class, "tags", false, "TAGS");
        public final static Property Playcnt = new Property(4, long.class, "playcnt", false, "PLAYCNT");
        public final static Property Buytype = new Property(5, int.class, "buytype", false, "BUYTYPE");
        public final static Property Vip = new Property(6, int.class, "vip", false, "VIP");
        public final static Property Gtype = new Property(7, int.class, "gtype", false, "GTYPE");
        public final static Property Ori = new Property(8, int.class, "ori", false, "ORI");
        public final static Property Ver = new Property(9, int.class, "ver", false, "VER");
        public final static Property Lock = new Property(10, int.class, "lock", false, "LOCK");
        public final static Property Time = new Property(11, long.class, "time", false, "TIME");
    }

    public GameDao(DaoConfig config) {
        super(config);
    }

    public GameDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true makes the call do nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite stores exactly the id bound
        // by the caller. The counters and flags after TAGS are NOT NULL and come from primitive
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"GAME\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PIC\" TEXT," + // 2: pic
                "\"TAGS\" TEXT," + // 3: tags
                "\"PLAYCNT\" INTEGER NOT NULL," + // 4: playcnt
                "\"BUYTYPE\" INTEGER NOT NULL," + // 5: buytype
                "\"VIP\" INTEGER NOT NULL," + // 6: vip
                "\"GTYPE\" INTEGER NOT NULL," + // 7: gtype
                "\"ORI\" INTEGER NOT NULL," + // 8: ori
                "\"VER\" INTEGER NOT NULL," + // 9: ver
                "\"LOCK\" INTEGER NOT NULL," + // 10: lock
                "\"TIME\" INTEGER NOT NULL);"); // 11: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Game entity) {
        // Clearing first keeps a reused statement from carrying the previous game's name, pic or
        // tags into a row where that value is null.
        stmt.clearBindings();
        // Always bound, so a new game goes in under its own id; for example, a Game with id 12
        // becomes row 12.
        stmt.bindLong(1, entity.id);
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        String pic = entity.pic;
        if (pic != null) {
            stmt.bindString(3, pic);
        }
        String tags = entity.tags;
        if (tags != null) {
            stmt.bindString(4, tags);
        }
        // From here on every field is a primitive, so each is bound with no null check.
        stmt.bindLong(5, entity.playcnt);
        stmt.bindLong(6, entity.buytype);
        stmt.bindLong(7, entity.vip);
        stmt.bindLong(8, entity.gtype);
        stmt.bindLong(9, entity.ori);
        stmt.bindLong(10, entity.ver);
        stmt.bindLong(11, entity.lock);
        stmt.bindLong(12, entity.time);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Game entity) {
        // Same bindings for the platform SQLiteStatement; keep the two methods in step position
        // for position.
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
        String tags = entity.tags;
        if (tags != null) {
            stmt.bindString(4, tags);
        }
        stmt.bindLong(5, entity.playcnt);
        stmt.bindLong(6, entity.buytype);
        stmt.bindLong(7, entity.vip);
        stmt.bindLong(8, entity.gtype);
        stmt.bindLong(9, entity.ori);
        stmt.bindLong(10, entity.ver);
        stmt.bindLong(11, entity.lock);
        stmt.bindLong(12, entity.time);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Game readEntity(Cursor cursor, int offset) {
        // Only name, pic and tags can be NULL. Every other column is read with getLong or getInt,
        // and the schema keeps those columns non-null.
        return new Game( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pic
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tags
            cursor.getLong(offset + 4), // playcnt
            cursor.getInt(offset + 5), // buytype
            cursor.getInt(offset + 6), // vip
            cursor.getInt(offset + 7), // gtype
            cursor.getInt(offset + 8), // ori
            cursor.getInt(offset + 9), // ver
            cursor.getInt(offset + 10), // lock
            cursor.getLong(offset + 11) // time
        );
    }

    @Override
    public void readEntity(Cursor cursor, Game entity, int offset) {
        // Overwrites every field, including id, so the object ends up matching the row exactly.
        entity.id = cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.pic = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.tags = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.playcnt = cursor.getLong(offset + 4);
        entity.buytype = cursor.getInt(offset + 5);
        entity.vip = cursor.getInt(offset + 6);
        entity.gtype = cursor.getInt(offset + 7);
        entity.ori = cursor.getInt(offset + 8);
        entity.ver = cursor.getInt(offset + 9);
        entity.lock = cursor.getInt(offset + 10);
        entity.time = cursor.getLong(offset + 11);
    }

    @Override
    protected final Long updateKeyAfterInsert(Game entity, long rowId) {
        // _id is SQLite's row id here, so rowId equals the id that was bound: inserting id 12
        // returns 12 and leaves entity.id unchanged.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Game entity) {
        // Boxes the primitive id; only a null entity yields null.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(Game entity) {
        // Always true, so greenDAO's save() always takes the update path; new games get into the
        // table through insert or insertOrReplace.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
