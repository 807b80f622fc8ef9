/*
 * Stores which video ids each user liked in a greenDAO table, with one row per user and video.
 * Reads return ids or a liked flag. Writes either replace a user's whole set or add and remove
 * single rows.
 */
package com.melnodex.child.story.base.db.helper;

import com.melnodex.child.story.base.db.greendao.UserFavVideoSheetDao;
import com.melnodex.child.story.data.CommonBean;

import favorites.UserFavVideoSheet;

import java.util.ArrayList;
import java.util.List;

/** The videos each user liked. */
public class UserFavDbHelper extends BaseDaoHelper<Void, UserFavVideoSheet, UserFavVideoSheetDao> {
    public UserFavDbHelper(UserFavVideoSheetDao dao) {
        super(dao);
    }

    public List<Integer> getLikeIds(long uid) {
        List<Integer> ids = new ArrayList<>();
        for (UserFavVideoSheet fav : dao.queryBuilder().where(UserFavVideoSheetDao.Properties.Uid.eq(uid))
                .orderDesc(UserFavVideoSheetDao.Properties.CreateAt).list()) {
            // Ids come newest like first (CreateAt descending), and each vid is narrowed to int.
            ids.add((int) fav.getVid());
        }
        return ids;
    }

    /** Replaces the user's likes with the given videos. */
    public void saveLikes(long uid, List<CommonBean> videos) {
        // The delete runs before the null check, so a null list clears the user's likes and adds
        // none.
        dao.queryBuilder().where(UserFavVideoSheetDao.Properties.Uid.eq(uid)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        if (videos == null) {
            return;
        }
        List<UserFavVideoSheet> favs = new ArrayList<>();
        // Every row of one call gets the same timestamp, so CreateAt doesn't order the videos of
        // one save among themselves.
        long now = System.currentTimeMillis();
        for (CommonBean bean : videos) {
            favs.add(new UserFavVideoSheet(bean.id, uid, bean.name, null, null, null, now));
        }
        // All rows are written in one transaction.
        dao.insertOrReplaceInTx(favs);
    }

    public boolean isLiked(long uid, int vid) {
        return dao.queryBuilder().where(UserFavVideoSheetDao.Properties.Uid.eq(uid),
                UserFavVideoSheetDao.Properties.Vid.eq(vid)).count() > 0;
    }

    public void addLike(long uid, int vid) {
        // insertOrReplace here makes a second like of the same video overwrite its row.
        dao.insertOrReplace(new UserFavVideoSheet(vid, uid, null, null, null, null, System.currentTimeMillis()));
    }

    public void removeLike(long uid, int vid) {
        dao.queryBuilder().where(UserFavVideoSheetDao.Properties.Uid.eq(uid),
                UserFavVideoSheetDao.Properties.Vid.eq(vid)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
