package com.melnodex.child.games.babysong.down;

import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.base.db.greendao.GameDownloadDao;

import java.util.List;

/** Game downloads as the GameDownload table records them. */
public class DownloadManager2 {
    private static DownloadManager2 instance;

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    /** True while the game's download is recorded and not finished. */
    public boolean isDownloading(int id) {
        GameDownload row = DbManager.getInstance().getDaoSession().getGameDownloadDao().load((long) id);
        return row != null && row.downloadState == 0;
    }

    /** Recorded game downloads in a state (0 unfinished, 1 done), newest first. */
    public List<GameDownload> getDownloads(int state) {
        return DbManager.getInstance().getDaoSession().getGameDownloadDao().queryBuilder()
                .where(GameDownloadDao.Properties.DownloadState.eq(state))
                .orderDesc(GameDownloadDao.Properties.Time).list();
    }
}
