/*
 * Reads and saves child profiles, and picks the current child using the id that ChildAgeUtil
 * returns.
 */
package com.melnodex.child.story.base.db.helper;

import com.melnodex.child.story.base.db.greendao.ChildDataDao;
import com.melnodex.child.story.ui.util.child.ChildAgeUtil;

import model.ChildData;

import java.util.List;

public class ChildDataDbHelper extends BaseDaoHelper<Long, ChildData, ChildDataDao> {
    public ChildDataDbHelper(ChildDataDao dao) {
        super(dao);
    }


    public List<ChildData> queryChildren() {
        // Rows come oldest first by creation time and are capped at five, so a sixth or later
        // child is never returned.
        return dao.queryBuilder().orderAsc(ChildDataDao.Properties.CreateTimeMil).limit(5).list();
    }

    public ChildData getCurrentChild() {
        List<ChildData> childList = queryChildren();
        if (childList == null || childList.size() == 0) {
            return null;
        }
        // An id of 0 selects the oldest child, and an id matching none of the five rows falls back
        // to the oldest child as well.
        long curId = ChildAgeUtil.getCurrentChildId();
        if (curId == 0) {
            return childList.get(0);
        } else {
            for (ChildData child : childList) {
                if (child.getId() == curId) {
                    return child;
                }
            }
        }
        return childList.get(0);
    }

    public void saveChild(ChildData data) {
        insert(data);
    }

}
