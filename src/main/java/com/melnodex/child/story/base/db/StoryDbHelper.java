/*
 * Opens the app's story SQLite database through Android's SQLiteOpenHelper and defines the table
 * and column names used with it. On the first open of a new file, onCreate hands off to
 * createTables, which drops and rebuilds four tables: play-load details, recently played items,
 * favorites and search keywords. When the stored file has an older version number, onUpgrade adds
 * the columns that later versions introduced. Each addition goes through addColumn, which first
 * asks hasColumn whether the live table already has that column.
 */
package com.melnodex.child.story.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnodex.child.story.App;

public class StoryDbHelper extends SQLiteOpenHelper {

    /**
     * Column names shared by the recent and favorite tables. createTables gives both tables this
     * same column list, so a name means the same thing in either table.
     */
    public static final String COMMON_RID = "id";
    public static final String COMMON_PARENTID = "parent_id";
    public static final String COMMON_UID = "uid";
    public static final String COMMON_NAME = "name";
    public static final String COMMON_UNAME = "uname";
    public static final String COMMON_ALBUM = "album";
    public static final String COMMON_ARTIST = "artist";
    public static final String COMMON_URL = "url";
    public static final String COMMON_SUMMARY = "summary";
    public static final String COMMON_DURATION = "duration";
    public static final String COMMON_PLAYCNT = "play_count";
    public static final String COMMON_SCORECNT = "score_count";
    public static final String COMMON_REQUEST = "request_type";
    public static final String COMMON_SEARCHKEY = "search_key";
    public static final String COMMON_CATEID = "cate_id";
    public static final String COMMON_CHILDNUM = "child_number";
    public static final String COMMON_PLAYTO = "play_to";
    public static final String COMMON_ISMUSIC = "is_music";
    /**
     * Unlike its neighbours, the stored column name is the constant's own upper-case spelling, so
     * SQL must use this constant rather than a lower-case form.
     */
    public static final String COMMON_SERIES = "COMMON_SERIES";

    public static final String COMMON_FILESIZE = "file_size";
    public static final String COMMON_RES1 = "res1";
    public static final String COMMON_RES2 = "res2";
    public static final String COMMON_RES3 = "res3";

    /**
     * Fresh databases get this column from createTables; onUpgrade adds it to recent and favorite
     * tables stored before version 3.
     */
    public static final String COMMON_RES_TYPE = "res_type";

    /**
     * File name handed to SQLiteOpenHelper; a different name would make the helper open a
     * separate, empty database.
     */
    public static final String DB_NAME = "melnodex_story_house.db";

    public static final String SEARCH_KEYWORD = "local_search_keywords";
    public static final String TABLE_SEARCH = "android_local_search_table";

    public static final String TABLE_RECENT = "melnodex_story_recent_table";

    public static final String TABLE_FAVORITE = "melnodex_story_favorite_table";

    public static final String LOAD_DETAIL_RID = "load_detail_rid";
    public static final String LOAD_DETAIL_NAME = "load_detail_name";
    public static final String LOAD_DETAIL_STATUS = "load_detail_status";
    public static final String LOAD_DETAIL_FILELENGTH = "load_detail_filelength";
    public static final String LOAD_DETAIL_DIR = "load_detail_dir";
    public static final String LOAD_DETAIL_FORMAT = "load_detail_format";
    public static final String LOAD_DETAIL_TID = "load_detail_tid";
    public static final String LOAD_DETAIL_SIG = "load_detail_sig";
    public static final String LOAD_DETAIL_LOADLENGTH = "load_detail_loadlength";
    public static final String LOAD_DETAIL_DUR = "load_detail_duration";
    public static final String LOAD_DETAIL_ARTIST = "load_detail_artist";
    public static final String LOAD_DETAIL_DIGEST = "load_detail_digest";
    public static final String LOAD_DETAIL_BOOK = "load_detail_book";
    public static final String LOAD_DETAIL_FILEPATH = "load_detail_filepath";

    public static final String TABLE_LOAD_DETAIL = "android_load_detail";

    public static final String LOAD_DIR_NAME = "load_dir_name";
    public static final String LOAD_DIR_IMG = "load_dir_img";
    public static final String LOAD_DIR_TID = "load_dir_tid";
    public static final String LOAD_DIR_ARTIST = "load_dir_artist";
    public static final String LOAD_DIR_DIGEST = "load_dir_digest";
    public static final String LOAD_DIR_COUNT = "load_dir_count";
    public static final String LOAD_DIR_TYPE = "load_dir_type";
    public static final String LOAD_DIR_HOT = "load_dir_hot";
    public static final String LOAD_DIR_UPDATEINDEX = "load_dir_updateindex";

    public static final String TABLE_DIR_LOAD = "android_dir_load_table";

    /**
     * Columns of the play-load table, which createTables builds first, with its own autoincrement
     * _id as key rather than the rid column.
     */
    public static final String PLAY_LOAD_DETAIL_RID = "load_play_load_rid";
    public static final String PLAY_LOAD_DETAIL_NAME = "load_play_load_name";
    public static final String PLAY_LOAD_DETAIL_TID = "load_play_load_tid";
    public static final String PLAY_LOAD_DETAIL_SIG = "load_play_load_sig";
    public static final String PLAY_LOAD_DETAIL_LOADLENGTH = "load_play_load_loadlength";
    public static final String PLAY_LOAD_DETAIL_FILELENGTH = "load_play_load_filelength";
    public static final String PLAY_LOAD_DETAIL_FORMAT = "load_play_load_format";

    public static final String TABLE_PLAY_LOAD = "melnodex_story_play_load_detail";

    /**
     * The App instance serves as context, so no Context argument is needed. The version decides
     * whether the framework calls onCreate (no file yet) or onUpgrade (file stored with a lower
     * version).
     */
    public StoryDbHelper(int version) {
        super(App.getInstance(), DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new file, so every table starts with its latest columns and needs none
        // of the onUpgrade steps.
        createTables(db);
    }

    /**
     * Public and destructive: each table is dropped before it is created, so calling this on a
     * populated database erases recent, favorite, search and play-load rows.
     */
    public void createTables(SQLiteDatabase db) {
        String tbSql = "";
        // 播放下载详情
        tbSql = "CREATE TABLE "
                + TABLE_PLAY_LOAD
                + " ( "
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + PLAY_LOAD_DETAIL_TID + " INTEGER, "
                + PLAY_LOAD_DETAIL_RID + " INTEGER, "
                + PLAY_LOAD_DETAIL_NAME + " varchar(100), "
                + PLAY_LOAD_DETAIL_LOADLENGTH + " INTEGER, "
                + PLAY_LOAD_DETAIL_FILELENGTH + " INTEGER, "
                + PLAY_LOAD_DETAIL_FORMAT + " varchar(10), "
                + PLAY_LOAD_DETAIL_SIG + " varchar(50) "
                + " );";
        // The drop has to come first because these CREATE TABLE statements have no IF NOT EXISTS
        // and would fail on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_LOAD);
        db.execSQL(tbSql);

        // 最近播放
        tbSql = "CREATE TABLE "
                + TABLE_RECENT
                + " ( "
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COMMON_PARENTID + " varchar(20), "
                + COMMON_RID + " INTEGER, "
                + COMMON_UID + " INTEGER, "
                + COMMON_NAME + " varchar(100), "
                + COMMON_UNAME + " varchar(100), "
                + COMMON_ALBUM + " varchar(64), "
                + COMMON_ARTIST + " varchar(32), "
                + COMMON_URL + "  varchar(100), "
                + COMMON_SUMMARY + " varchar(64), "
                + COMMON_DURATION + " INTEGER, "
                + COMMON_PLAYCNT + " INTEGER, "
                + COMMON_SCORECNT + " INTEGER, "
                + COMMON_REQUEST + " INTEGER, "
                + COMMON_SEARCHKEY + " varchar(32), "
                + COMMON_CHILDNUM + " INTEGER, "
                + COMMON_PLAYTO + " INTEGER, "
                + COMMON_SERIES + " INTEGER, "
                + COMMON_ISMUSIC + " INTEGER, "
                + COMMON_CATEID + " INTEGER, "
                + COMMON_FILESIZE + " INTEGER, "
                + COMMON_RES1 + " varchar(32), "
                + COMMON_RES2 + " varchar(32), "
                + COMMON_RES3 + " varchar(32), "
                + COMMON_RES_TYPE + " varchar(32) "
                + ");";
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
        db.execSQL(tbSql);

        // 收藏
        tbSql = "CREATE TABLE "
                + TABLE_FAVORITE
                + " ( "
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COMMON_PARENTID + " varchar(20), "
                + COMMON_RID + " INTEGER, "
                + COMMON_UID + " INTEGER, "
                + COMMON_NAME + " varchar(100), "
                + COMMON_UNAME + " varchar(100), "
                + COMMON_ALBUM + " varchar(64), "
                + COMMON_ARTIST + " varchar(32), "
                + COMMON_URL + "  varchar(100), "
                + COMMON_SUMMARY + " varchar(64), "
                + COMMON_DURATION + " INTEGER, "
                + COMMON_PLAYCNT + " INTEGER, "
                + COMMON_SCORECNT + " INTEGER, "
                + COMMON_REQUEST + " INTEGER, "
                + COMMON_SEARCHKEY + " varchar(32), "
                + COMMON_CHILDNUM + " INTEGER, "
                + COMMON_PLAYTO + " INTEGER, "
                + COMMON_SERIES + " INTEGER, "
                + COMMON_ISMUSIC + " INTEGER, "
                + COMMON_CATEID + " INTEGER, "
                + COMMON_FILESIZE + " INTEGER, "
                + COMMON_RES1 + " varchar(32), "
                + COMMON_RES2 + " varchar(32), "
                + COMMON_RES3 + " varchar(32), "
                + COMMON_RES_TYPE + " varchar(32) "
                + ");";
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        db.execSQL(tbSql);

        // 搜索
        tbSql = "CREATE TABLE " + TABLE_SEARCH + " (" + " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + SEARCH_KEYWORD + " TEXT " + " );";
        // Search history holds only an autoincrement key and the keyword text, one keyword per
        // row.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
        db.execSQL(tbSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block compares against the stored old version, so steps add up. From version 2 both
        // blocks run, from version 4 only the uid/uname block runs, and from version 5 or later
        // nothing changes.
        if (3 > oldVersion) {
            addColumn(db, TABLE_RECENT, COMMON_RES_TYPE, " varchar(32) ");
            addColumn(db, TABLE_FAVORITE, COMMON_RES_TYPE, " varchar(32) ");
        }

        if (5 > oldVersion) {
            addColumn(db, TABLE_RECENT, COMMON_UID, " INTEGER ");
            addColumn(db, TABLE_FAVORITE, COMMON_UID, " INTEGER ");
            addColumn(db, TABLE_RECENT, COMMON_UNAME, " varchar(100) ");
            addColumn(db, TABLE_FAVORITE, COMMON_UNAME, " varchar(100) ");
        }
    }


    /**
     * Selects zero rows only to read the table's column header, and returns true if the column
     * appears in it. Any exception, such as a missing table, is printed and gives false. The
     * finally block closes the cursor whether the method returns early or falls through.
     */
    private boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(column) != -1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Skips a column that is already there, for example one createTables included, so an upgrade
     * step can run again without a duplicate-column error. colType is appended right after the
     * name, so it must begin with a space.
     */
    private void addColumn(SQLiteDatabase db, String table, String column, String colType) {
        if (!hasColumn(db, table, column)) {
            // For example, the recent table, res_type and " varchar(32) " give "ALTER TABLE
            // melnodex_story_recent_table ADD COLUMN res_type varchar(32) ".
            String sql = "ALTER TABLE " + table + " ADD COLUMN " + column + colType;
            db.execSQL(sql);
        }
    }
}
