/*
 * Opens the app's SQLite database through greenDAO once per process, then hands out one shared
 * session and a helper object wrapping each of six table DAOs. init builds the single instance.
 * getInstance builds it on first use from the App context if init has not run yet. Every getter
 * returns an object created in the constructor, and all of them are backed by the same DaoSession.
 */
package com.melnodex.child.story.base.db;

import android.content.Context;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.db.greendao.DaoMaster;
import com.melnodex.child.story.base.db.greendao.DaoSession;
import com.melnodex.child.story.base.db.helper.ChatDataDbHelper;
import com.melnodex.child.story.base.db.helper.ChildDataDbHelper;
import com.melnodex.child.story.base.db.helper.DownCollDataDbHelper;
import com.melnodex.child.story.base.db.helper.DownDataDbHelper;
import com.melnodex.child.story.base.db.helper.HisDataDbHelper;
import com.melnodex.child.story.base.db.helper.UserFavDbHelper;

/** The app's greenDAO database: the session and one helper per table. */
public class DbManager {
    public static final String DB_NAME = "melnodex_child.db";

    /**
     * Set once and never cleared. Both static methods lock on the class, so two threads cannot
     * each build an instance.
     */
    private static DbManager instance;

    private final DaoSession daoSession;
    private final ChatDataDbHelper messageDao;
    private final ChildDataDbHelper childDao;
    private final DownCollDataDbHelper collectionDao;
    private final DownDataDbHelper downDao;
    private final HisDataDbHelper historyDao;
    private final UserFavDbHelper likeDao;

    private DbManager(Context context) {
        // getWritableDb opens the file on the calling thread, creating or upgrading it if needed,
        // so the first call to init or getInstance does disk work.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        messageDao = new ChatDataDbHelper(daoSession.getChatDataDao());
        childDao = new ChildDataDbHelper(daoSession.getChildDataDao());
        collectionDao = new DownCollDataDbHelper(daoSession.getDownCollDataDao());
        downDao = new DownDataDbHelper(daoSession.getDownDataDao());
        historyDao = new HisDataDbHelper(daoSession.getHisDataDao());
        likeDao = new UserFavDbHelper(daoSession.getUserFavVideoSheetDao());
    }

    /** Opens the database; App calls this at start-up. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so this singleton, which
            // lives as long as the process, holds no Activity.
            instance = new DbManager(context.getApplicationContext());
        }
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            // Calling init from here works even though both methods are synchronized: they use the
            // same class monitor, and Java locks are re-entrant.
            init(App.getInstance());
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public ChatDataDbHelper getMessageDao() {
        return messageDao;
    }

    public ChildDataDbHelper getChildDao() {
        return childDao;
    }

    public DownCollDataDbHelper getCollectionDao() {
        return collectionDao;
    }

    public DownDataDbHelper getDownDao() {
        return downDao;
    }

    public HisDataDbHelper getHistoryDao() {
        return historyDao;
    }

    public UserFavDbHelper getLikeDao() {
        return likeDao;
    }
}
