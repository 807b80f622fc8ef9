/*
 * Keeps CollectionSources rows that group downloaded items under a parent rid, each with a child
 * count and a downloading count. Additions and removals go through an in-memory map of child ids
 * per parent, so the same child is counted only once. That map lives only as long as this helper
 * instance and starts empty. resetDownloading is the shared cleanup: it deletes rows whose stored
 * downloading count is zero or less and zeroes the count on the rest. Writes go through the base
 * helper, so write errors are only logged.
 */
package com.melnodex.child.story.base.db.helper;

import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.base.db.greendao.DownCollDataDao;
import com.melnodex.child.story.data.CommonBean;

import entities.CollectionSources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DownCollDataDbHelper extends BaseDaoHelper<Long, CollectionSources, DownCollDataDao> {
    public DownCollDataDbHelper(DownCollDataDao dao) {
        super(dao);
    }

    private static final int PAGE_SIZE = 20;

    public void insertCollection(CommonBean bean, int reqType, int childNums) {
        if (bean == null) {
            return;
        }
        CollectionSources collection = CollectionSources.from(bean, reqType);
        // Only reqType 2 takes the child count; other types keep whatever CollectionSources.from
        // sets.
        if (reqType == 2) {
            collection.setChildNum(childNums);
        }

        insert(collection);

    }

    public void clearAll() {
        super.deleteAll();
    }

    public void updateNum(CommonBean bean, int delta, int reqType) {
        if (bean == null) {
            return;
        }

        // unique() throws if more than one row matches; when no row matches, the method does
        // nothing.
        CollectionSources collection = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(bean.rid)).unique();

        if (collection != null) {
            // For example, a stored count of 2 with delta -3 gives -1 and takes the reset branch,
            // while a stored count of 2 with delta 1 gives 3, which is written back by rebuilding
            // the row from bean.
            int nums = collection.getDownloadingNums() + delta;
            // Set on bean before the rebuild below, so the new count is on the bean that
            // CollectionSources.from reads.
            bean.downloadingNum = nums;

            if (nums <= 0) {
                ArrayList<Integer> sids = new ArrayList<>();
                sids.add(bean.rid);
                // resetDownloading checks the stored count, not nums, so a row still stored with a
                // positive count is kept and only has its count zeroed.
                resetDownloading(sids);

            } else {
                insert(CollectionSources.from(bean, reqType));
            }
        }
    }

    public void deleteByRid(int rid) {
        // Deletes directly in SQL; objects already loaded, including any cached in the session,
        // are left as they are.
        dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(rid)).buildDelete().executeDeleteWithoutDetachingEntities();
    }


    public List<CollectionSources> queryCollectionsByType(int type) {
        QueryBuilder<CollectionSources> queryBuilder = dao.queryBuilder();
        // Rows with ChildNum 0 or less are excluded, and results come newest CreateTime first.
        return queryBuilder.where(queryBuilder.and(DownCollDataDao.Properties.CollType.eq(type), DownCollDataDao.Properties.ChildNum.gt(0)))
                .orderDesc(DownCollDataDao.Properties.CreateTime).list();
    }

    public List<CollectionSources> queryNonEmptyCollections() {
        return dao.queryBuilder().where(DownCollDataDao.Properties.ChildNum.gt(0)).orderDesc(DownCollDataDao.Properties.CreateTime).list();
    }

    // Ids already counted, grouped by key, so the same id is not counted twice
    private HashMap<Integer, HashSet<Integer>> idsByType = new HashMap<>();

    private void addId(int type, int id) {
        HashSet<Integer> ids = idsByType.get(type);
        if (ids == null) {
            ids = new HashSet<>();
            idsByType.put(type, ids);
        }
        ids.add(id);
    }

    /**
     * Returns true only when the id was present and has now been removed.
     */
    private boolean removeIdIfPresent(int type, int id) {
        if (containsId(type, id)) {
            removeId(type, id);
            return true;
        }

        return false;
    }

    private boolean containsId(int type, int id) {
        HashSet<Integer> ids = idsByType.get(type);
        if (ids != null && ids.contains(id)) {
            return true;
        }

        return false;
    }

    private void removeId(int type, int id) {
        HashSet<Integer> ids = idsByType.get(type);
        if (ids != null) {
            ids.remove(id);
        }
    }

    /**
     * Returns false for an id already counted, which callers use to skip counting it twice.
     */
    public boolean tryAddId(int type, int id) {
        if (containsId(type, id)) {
            return false;
        }

        addId(type, id);
        return true;
    }


    public void removeBeans(List<CommonBean> beans) {
        ArrayList<Integer> sids = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i) != null)
                sids.add(beans.get(i).rid);
        }
        // Download rows for these rids are deleted through the other helper before the collection
        // rows are reset.
        DbManager.getInstance().getDownDao().deleteByRids(sids);
        resetDownloading(sids);
    }

    public void onItemRemoved(CommonBean bean) {
        if (bean == null) {
            return;
        }

        // Here the parent row is looked up by bean.pid, whereas onItemAdded looks it up by
        // src.rid.
        CollectionSources collection = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(bean.pid)).unique();
        if (collection != null) {
            // An id never counted in this helper's map is ignored, so no counts change.
            if (!removeIdIfPresent(bean.pid, bean.rid)) {
                return;
            }

            // Raises the downloading count by one, lowers the child count by one, and refreshes
            // CreateTime, which sets the row's place in the newest-first queries.
            collection.setDownloadingNums(collection.getDownloadingNums() + 1);
            collection.setChildNum(collection.getChildNum() - 1);
            collection.setCreateTime(System.currentTimeMillis());
            insert(collection);
        }
    }

    public void onItemAdded(CommonBean src, CommonBean added) {
        if (src == null || added == null) {
            return;
        }

        if (!tryAddId(src.rid, added.rid)) {
            return;
        }

        CollectionSources collection = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(src.rid)).unique();
        if (collection != null) {
            collection.setChildNum(collection.getChildNum() + 1);
            insert(collection);
        } else {
            // For example, added.reqType 16 gives collection type 2, and any other value gives 3.
            int reqType = added.reqType == REQUEST_TYPE_VIDEO ? 2 : 3;
            CollectionSources newCollection = CollectionSources.from(src, reqType);
            newCollection.setDownloadingNums(0);
            newCollection.setChildNum(1);
            insert(newCollection);
        }
    }

    public void onItemsAdded(CommonBean src, List<CommonBean> addedList) {
        if (src == null || addedList == null || addedList.size() == 0) {
            return;
        }

        int count = 0;
        for (CommonBean bean : addedList) {
            // Only ids new to the map are counted; for example, three beans of which one was
            // already added give a count of 2.
            if (tryAddId(src.rid, bean.rid)) {
                count++;
            }
        }

        if (count == 0) {
            return;
        }

        CollectionSources collection = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(src.rid)).unique();
        if (collection != null) {
            collection.setChildNum(collection.getChildNum() + count);
            insert(collection);
        } else {
            // A new row here always uses type 2, whatever the beans' reqType.
            CollectionSources newCollection = CollectionSources.from(src, 2);
            newCollection.setDownloadingNums(0);
            newCollection.setChildNum(count);
            insert(newCollection);
        }
    }

    public void resetDownloading(ArrayList<Integer> sids) {
        // Deletes rows among these rids whose DownloadingNums is 0 or less; the remaining rows
        // then have their count set to 0 and are rewritten in one batch.
        dao.queryBuilder()
                .where(DownCollDataDao.Properties.Rid.in(sids), DownCollDataDao.Properties.DownloadingNums.le(0)).buildDelete().executeDeleteWithoutDetachingEntities();
        List<CollectionSources> collections = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.in(sids))
                .list();
        if (collections != null && collections.size() > 0) {
            for (int i = 0; i < collections.size(); i++) {
                collections.get(i).setDownloadingNums(0);
            }
            insertList(collections);
        }
    }

    /**
     * The CommonBean.reqType value that onItemAdded maps to collection type 2.
     */
    public static final int REQUEST_TYPE_VIDEO = 16;
}
