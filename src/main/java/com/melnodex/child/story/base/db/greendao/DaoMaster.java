/*
 * Defines the greenDAO schema at version 8 over eight entity tables. The static helpers create or
 * drop every table. The constructor registers each DAO class so its config is placed in
 * daoConfigMap, and newSession passes that map to a DaoSession, which builds the working DAOs.
 * OpenHelper creates the tables when a database file is first created. DevOpenHelper answers any
 * version change by dropping and recreating every table, so stored rows do not survive an upgrade.
 * Creation, dropping and registration each list the same eight DAOs, and a new entity has to be
 * added to all three.
 */
package com.melnodex.child.story.base.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Master of DAO (schema version 8): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the base master; raising it sends an existing database
     * through onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 8;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, CREATE TABLE fails on a table that already exists, so that mode
        // only suits a database without these tables.
        GameDao.createTable(db, ifNotExists);
        GameDownloadDao.createTable(db, ifNotExists);
        ChatDataDao.createTable(db, ifNotExists);
        ChildDataDao.createTable(db, ifNotExists);
        DownCollDataDao.createTable(db, ifNotExists);
        DownDataDao.createTable(db, ifNotExists);
        HisDataDao.createTable(db, ifNotExists);
        UserFavVideoSheetDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        GameDao.dropTable(db, ifExists);
        GameDownloadDao.dropTable(db, ifExists);
        ChatDataDao.dropTable(db, ifExists);
        ChildDataDao.dropTable(db, ifExists);
        DownCollDataDao.dropTable(db, ifExists);
        DownDataDao.dropTable(db, ifExists);
        HisDataDao.dropTable(db, ifExists);
        UserFavVideoSheetDao.dropTable(db, ifExists);
    }

    /**
     * Opens the database with a {@link DevOpenHelper}, which drops all tables on upgrade.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and runs onCreate or onUpgrade as needed before
        // the master is built on it.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GameDao.class);
        registerDaoClass(GameDownloadDao.class);
        registerDaoClass(ChatDataDao.class);
        registerDaoClass(ChildDataDao.class);
        registerDaoClass(DownCollDataDao.class);
        registerDaoClass(DownDataDao.class);
        registerDaoClass(HisDataDao.class);
        registerDaoClass(UserFavVideoSheetDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default scope is Session, so within one session an entity loaded twice by key comes
        // back as the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Creates all tables and logs the schema version.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate only runs for a newly created database.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true tolerates tables that an older schema never had; every stored row is
            // lost here before onCreate rebuilds the version 8 tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
