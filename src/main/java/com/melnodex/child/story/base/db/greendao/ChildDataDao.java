/*
 * Maps model.ChildData objects to rows of the CHILD_DATA table for greenDAO's AbstractDao, which
 * calls the bind, read and key methods here. The Properties indexes 0 to 7 line up with
 * createTable's column order, the bind positions in bindValues (index plus one) and the offsets in
 * readEntity. A new field therefore has to take the same position in all four. CREATE_TIME_MIL is
 * declared UNIQUE, so besides the autoincrement id it also separates one child row from another. A
 * null id on insert is filled from the new row id through updateKeyAfterInsert.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/** provides access to {@link model.ChildData}. */ 
public class ChildDataDao extends AbstractDao<model.ChildData,  Long> {
    
    /**
     * greenDAO's table name; the SQL in createTable and dropTable spells the same name in quotes.
     */
    public static final String TABLENAME = "CHILD_DATA";

    /** properties for its columns. */
    public static class Properties {
        /**
         * primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0,  Long.class,
                "id", true, "_id");
        /**
         * Unlike the other columns, its SQL name is upper case, matching the quoted name in
         * createTable, and it is the only column declared UNIQUE.
         */
        public final static Property CreateTimeMil = new Property(1,  long.class,
                "createTimeMil", false, "CREATE_TIME_MIL");
        public final static Property Age = new Property(2,  int.class,
                "age", false, "age");
        /**
         * Age, sex, the birthday parts and imgIndex are plain ints with no range check here; the
         * entity's values are written as they are.
         */
        public final static Property Sex = new Property(3,  int.class,
                "sex", false, "sex");
        public final static Property Name = new Property(4,  String.class,
                "name", false, "name");
        public final static Property BirthdayYear = new Property(5,  int.class,
                "birthdayYear", false, "birthday_year");
        public final static Property BirthdayMonth = new Property(6,  int.class,
                "birthdayMonth", false, "birthday_month");
        public final static Property ImgIndex = new Property(7,  int.class,
                "imgIndex", false, "img_index");
    }

  
    
    public ChildDataDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public ChildDataDao(org.greenrobot.greendao.internal.DaoConfig config,  DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false the statement throws when the table is absent; with true it does
        // nothing in that case.
        final String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHILD_DATA\"";
        db.execSQL(sql);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passing true lets this run on a database that already has the table. Because
        // CREATE_TIME_MIL is UNIQUE, inserting a second child with an equal createTimeMil fails
        // with a constraint error instead of adding a row.
        final String constraint = ifNotExists? "IF NOT EXISTS ": "";
        final String sql = "CREATE TABLE " + constraint + "\"CHILD_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATE_TIME_MIL\" INTEGER NOT NULL UNIQUE ," + // 1: createTimeMil
                "\"age\" INTEGER NOT NULL ," + // 2: age
                "\"sex\" INTEGER NOT NULL ," + // 3: sex
                "\"name\" TEXT," + // 4: name
                "\"birthday_year\" INTEGER NOT NULL ," + // 5: birthdayYear
                "\"birthday_month\" INTEGER NOT NULL ," + // 6: birthdayMonth
                "\"img_index\" INTEGER NOT NULL );"; // 7: imgIndex
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, model.ChildData entity) {
        // Clearing first makes a skipped null id or name bind as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id inserts as NULL, letting AUTOINCREMENT assign the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCreateTimeMil());
        stmt.bindLong(3, entity.getAge());
        stmt.bindLong(4, entity.getSex());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        // Parameters 6 and 7 take year and month, matching birthday_year and birthday_month at
        // property indexes 5 and 6.
        stmt.bindLong(6, entity.getBirthdayYear());
        stmt.bindLong(7, entity.getBirthdayMonth());
        stmt.bindLong(8, entity.getImgIndex());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, model.ChildData entity) {
        // Same bindings as the SQLiteStatement overload, through greenDAO's statement type; the
        // two overloads must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCreateTimeMil());
        stmt.bindLong(3, entity.getAge());
        stmt.bindLong(4, entity.getSex());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        stmt.bindLong(6, entity.getBirthdayYear());
        stmt.bindLong(7, entity.getBirthdayMonth());
        stmt.bindLong(8, entity.getImgIndex());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor; a NULL id becomes null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public model.ChildData readEntity(Cursor cursor, int offset) {
        // Property k is read from column offset+k. With offset 0, name comes from column 4 and
        // becomes null when that column is NULL, while the NOT NULL int columns are read directly.
        model.ChildData entity = new model.ChildData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // createTimeMil
            cursor.getInt(offset + 2), // age
            cursor.getInt(offset + 3), // sex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.getInt(offset + 5), // birthdayYear
            cursor.getInt(offset + 6), // birthdayMonth
            cursor.getInt(offset + 7) // imgIndex
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, model.ChildData entity, int offset) {
        // Overwrites every field of the given entity in place, with the same mapping as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreateTimeMil(cursor.getLong(offset + 1));
        entity.setAge(cursor.getInt(offset + 2));
        entity.setSex(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBirthdayYear(cursor.getInt(offset + 5));
        entity.setBirthdayMonth(cursor.getInt(offset + 6));
        entity.setImgIndex(cursor.getInt(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(model.ChildData entity, long rowId) {
        // Receives the row id of the insert, so an entity inserted without an id carries its
        // assigned key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(model.ChildData entity) {
        // A null entity yields null here, while hasKey below calls getId on its argument and so
        // needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(model.ChildData entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
