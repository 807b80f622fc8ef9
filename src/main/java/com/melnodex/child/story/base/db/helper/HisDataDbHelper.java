/*
 * Keeps a play history in a greenDAO table keyed by resource id. save upserts a bean's row and
 * then announces it over EventBus. The queries read rows back ordered by update time, newest
 * first, and turn them into CommonBeans. delete removes rows by resource id and can announce that
 * as well.
 */
package com.melnodex.child.story.base.db.helper;

import com.melnodex.child.story.base.db.greendao.HisDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;

import entities.HisData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/** Play history, one row per resource id, newest first. */
public class HisDataDbHelper extends BaseDaoHelper<Long, HisData, HisDataDao> {
    public HisDataDbHelper(HisDataDao dao) {
        super(dao);
    }

    /** Records a play of the bean (moving it to the top) and posts HistoryAddedEvent; rid and rootId default to its id. */
    public void save(CommonBean bean) {
        if (bean == null) {
            return;
        }
        // A zero rid or rootId counts as unset and falls back to the bean's id, so a bean with id
        // 42 and rid 0 is stored and looked up under rid 42; the caller's bean is changed in
        // place, and the posted event carries it.
        bean.rid = bean.rid == 0 ? bean.id : bean.rid;
        bean.rootId = bean.rootId == 0 ? bean.id : bean.rootId;
        HisData data = HisData.from(bean);
        List<HisData> old = dao.queryBuilder().where(HisDataDao.Properties.Rid.eq(bean.rid)).list();
        if (!old.isEmpty()) {
            // Taking the existing row's primary key makes insertOrReplace overwrite that row
            // rather than add a second one for the same rid; only the first match's key is reused.
            data.setId(old.get(0).getId());
        }
        dao.insertOrReplace(data);
        // The event is posted only after the row is written, so a subscriber that queries again
        // finds the new row.
        EventBus.getDefault().post(new HistoryEvents.HistoryAddedEvent(bean));
    }

    public List<HisData> getAll() {
        return dao.queryBuilder().orderDesc(HisDataDao.Properties.UpdateTime).list();
    }

    /** The rows of one kind (HisData.hisType: 1 video, 2 audio), newest first. */
    public List<HisData> getAll(int hisType) {
        List<HisData> rows = new ArrayList<>();
        for (HisData row : getAll()) {
            // Each row is turned into a bean just to classify it, so the filter runs in memory
            // over every row rather than in the query.
            if (HisData.hisType(HisData.toCommonBean(row)) == hisType) {
                rows.add(row);
            }
        }
        return rows;
    }

    public PagedList<CommonBean> queryAll() {
        PagedList<CommonBean> beans = new PagedList<>();
        beans.addAll(toBeans(getAll()));
        return beans;
    }

    public List<CommonBean> getLatest(int count) {
        return toBeans(dao.queryBuilder().orderDesc(HisDataDao.Properties.UpdateTime).limit(count).list());
    }

    public List<CommonBean> queryHistoryByRoot(int rootId, int count) {
        return toBeans(dao.queryBuilder().where(HisDataDao.Properties.RootId.eq(rootId))
                .orderDesc(HisDataDao.Properties.UpdateTime).limit(count).list());
    }

    /** Deletes the beans' entries; with notify, posts HistoryDeletedEvent. */
    public void delete(List<CommonBean> beans, boolean notify) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        List<Integer> rids = new ArrayList<>();
        for (CommonBean bean : beans) {
            if (bean != null) {
                rids.add(bean.rid);
            }
        }
        // One delete with IN over all collected rids runs in the database but leaves loaded
        // entities in the DAO's identity cache; the detachAll that follows clears that cache, so
        // later loads can't hand back deleted rows.
        dao.queryBuilder().where(HisDataDao.Properties.Rid.in(rids)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        dao.detachAll();
        if (notify) {
            EventBus.getDefault().post(new HistoryEvents.HistoryDeletedEvent());
        }
    }

    private static List<CommonBean> toBeans(List<HisData> rows) {
        List<CommonBean> beans = new ArrayList<>();
        for (HisData row : rows) {
            beans.add(HisData.toCommonBean(row));
        }
        return beans;
    }
}
