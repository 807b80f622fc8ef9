package com.melnodex.child.story.base.db.helper;

import com.melnodex.child.story.base.db.greendao.DownDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;

import entities.DownData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Downloaded and downloading items, one row per resource id. */
public class DownDataDbHelper extends BaseDaoHelper<Long, DownData, DownDataDao> {
    public DownDataDbHelper(DownDataDao dao) {
        super(dao);
    }

    public DownData getDownData(int resId) {
        List<DownData> rows = dao.queryBuilder().where(DownDataDao.Properties.ResId.eq(resId)).limit(1).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The row's state (1 downloaded, 0 downloading), or -1 when there is no row. */
    public int getDownState(int resId) {
        DownData data = getDownData(resId);
        return data == null ? -1 : data.getState();
    }

    /** Inserts or refreshes the row of the bean (its progress and downloaded flag). */
    public void save(CommonBean bean) {
        if (bean == null) {
            return;
        }
        DownData data = DownData.from(bean);
        DownData old = getDownData(bean.rid);
        if (old != null) {
            data.setId(old.getId());
            data.setCreateTime(old.getCreateTime());
        }
        dao.insertOrReplace(data);
    }

    /** Downloaded items of an album, oldest first. */
    public PagedList<CommonBean> queryByParent(int pid) {
        PagedList<CommonBean> beans = new PagedList<>();
        for (DownData data : getTasksByPid(pid)) {
            beans.add(data.toCommonBean());
        }
        return beans;
    }

    /** Downloaded rows of an album, oldest first. */
    public List<DownData> getTasksByPid(int pid) {
        return dao.queryBuilder()
                .where(DownDataDao.Properties.Pid.eq(pid), DownDataDao.Properties.State.eq(DownData.STATE_DOWNLOADED))
                .orderAsc(DownDataDao.Properties.CreateTime).list();
    }

    /** Rows still downloading, oldest first. */
    public List<DownData> getAllTasks() {
        return dao.queryBuilder().where(DownDataDao.Properties.State.eq(DownData.STATE_DOWNLOADING))
                .orderAsc(DownDataDao.Properties.CreateTime).list();
    }

    /**
     * The running-download row (item type and type 1, state downloading) for the item downloading
     * now (DownloadTaskManager.getCurrentKey), else the oldest waiting one; null when none is left.
     */
    public DownloadTaskManager getCurrent() {
        List<DownData> rows = getAllTasks();
        if (rows.isEmpty()) {
            return null;
        }
        String key = DownloadTaskManager.getCurrentKey();
        CommonBean current = rows.get(0).toCommonBean();
        for (int i = 1; key != null && i < rows.size(); i++) {
            CommonBean bean = rows.get(i).toCommonBean();
            if (key.equals(bean.mKey)) {
                current = bean;
                break;
            }
        }
        DownloadTaskManager row = new DownloadTaskManager(current);
        row.setItemType(DownloadTaskManager.ITEM_RUNNING);
        row.setType(1);
        row.setState(DownloadTaskManager.STATE_DOWNLOADING);
        return row;
    }

    public void removeTasks(List<CommonBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        List<Integer> rids = new ArrayList<>();
        for (CommonBean bean : beans) {
            if (bean != null) {
                rids.add(bean.rid);
            }
        }
        deleteByRids(rids);
    }

    public void deleteByRids(Collection<Integer> rids) {
        if (rids == null || rids.isEmpty()) {
            return;
        }
        dao.queryBuilder().where(DownDataDao.Properties.ResId.in(rids)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        dao.detachAll();
    }
}
