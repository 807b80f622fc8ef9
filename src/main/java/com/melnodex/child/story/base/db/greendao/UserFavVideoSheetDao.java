/*
 * Maps UserFavVideoSheet objects to rows of the user_favorite table. The table has two required
 * integer columns, vid and uid, and five nullable ones. It has no primary key column: rows are
 * kept distinct only by a unique index on the (vid, uid) pair, which is why the key methods report
 * no key. DaoMaster calls createTable and dropTable when the schema is built or rebuilt.
 * bindValues and readEntity convert between entity and row using the same column order as the
 * Properties ordinals.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import favorites.UserFavVideoSheet;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "user_favorite".
*/
public class UserFavVideoSheetDao extends AbstractDao<UserFavVideoSheet, Void> {

    public static final String TABLENAME = "user_favorite";

    /**
     * Properties of entity UserFavVideoSheet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the 0-based column position used by readEntity, and the SQL bind index is
         * that ordinal plus one; for example, Name has ordinal 2 and bind index 3.
         */
        public final static Property Vid = new Property(0, long.class, "vid", false, "vid");

        public final static Property Uid = new Property(1, long.class, "uid", false, "uid");

        public final static Property Name = new Property(2, String.class, "name", false, "name");

        public final static Property Desc = new Property(3, String.class, "desc", false, "desc");

        public final static Property Cover = new Property(4, String.class, "cover", false, "cover");

        /**
         * The property name playUrl maps to the column playurl, so queries should use this
         * constant rather than the property name as column text.
         */
        public final static Property PlayUrl = new Property(5, String.class, "playUrl", false, "playurl");

        /**
         * Long rather than long, so createAt may be null, in which case it is stored as SQL NULL.
         */
        public final static Property CreateAt = new Property(6, Long.class, "createAt", false, "create_at");
    }

    public UserFavVideoSheetDao(DaoConfig config) {
        super(config);
    }

    public UserFavVideoSheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index, so a repeat call with ifNotExists true skips
        // both statements instead of failing on the index. The unique index makes a plain insert
        // of a second row with the same vid and uid fail, while INSERT OR REPLACE deletes the old
        // row before writing the new one.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"user_favorite\" (" +
                "\"vid\" INTEGER NOT NULL ," + // 0: vid
                "\"uid\" INTEGER NOT NULL ," + // 1: uid
                "\"name\" TEXT," + // 2: name
                "\"desc\" TEXT," + // 3: desc
                "\"cover\" TEXT," + // 4: cover
                "\"playurl\" TEXT," + // 5: playUrl
                "\"create_at\" INTEGER);"); // 6: createAt
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_user_favorite_vid_DESC_uid_DESC" +
                " ON \"user_favorite\"" +
                " (\"vid\" DESC,\"uid\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_favorite\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserFavVideoSheet entity) {
        // Clearing first matters because a reused statement keeps its earlier bindings; a null
        // field skipped below is then sent as NULL instead of the previous entity's value.
        stmt.clearBindings();
        // vid and uid are primitives and are always bound, matching their NOT NULL columns.
        stmt.bindLong(1, entity.getVid());
        stmt.bindLong(2, entity.getUid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(6, playUrl);
        }
 
        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(7, createAt);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserFavVideoSheet entity) {
        // Binds exactly like the DatabaseStatement overload above; both overloads must change
        // together when a column is added.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getVid());
        stmt.bindLong(2, entity.getUid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(6, playUrl);
        }
 
        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(7, createAt);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }  

    @Override
    public UserFavVideoSheet readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so column i is read at
        // offset + i; for example, cover is read at offset + 4. The isNull checks keep a NULL
        // column as null rather than turning it into a value.
        UserFavVideoSheet entity = new UserFavVideoSheet(
            cursor.getLong(offset + 0), // vid
            cursor.getLong(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // playUrl
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // createAt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserFavVideoSheet entity, int offset) {
        // Refills an existing object in place, reading columns in the same order as the
        // constructor call above.
        entity.setVid(cursor.getLong(offset + 0));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlayUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateAt(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /**
     * The row id produced by the insert is dropped, because the entity has no key field to receive
     * it.
     */
    @Override
    protected final Void updateKeyAfterInsert(UserFavVideoSheet entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(UserFavVideoSheet entity) {
        return null;
    }

    @Override
    public boolean hasKey(UserFavVideoSheet entity) {
        // Returning false tells greenDAO that this entity carries no key value.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
