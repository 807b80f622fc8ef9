/*
 * Wraps a greenDAO DAO with insert, delete and list-insert helpers for subclasses, which add their
 * own entity-specific queries. Each helper catches any exception and only logs a fixed debug
 * message, so a failed write gives the caller no sign of failure.
 */
package com.melnodex.child.story.base.db.helper;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.CollectionUtils;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public abstract class BaseDaoHelper<K, H, T extends AbstractDao<H, K>> {
    protected T dao;
    private static final String TAG = "DaoDbHelper";

    public BaseDaoHelper(T dao) {
        super();
        this.dao = dao;
    }



    /**
     * insertOrReplace overwrites a row that collides on a key or unique index instead of failing.
     */
    protected void insert(H data) {
        try {
            dao.insertOrReplace(data);
        } catch (Exception e) {
            Logger.d(TAG, "insert error");
        }
    }

    protected void delete(H data) {
        try {
            dao.delete(data);
        } catch (Exception e) {
            Logger.d(TAG, "remove error");
        }
    }

    protected void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            Logger.d(TAG, "deleteAll error");
        }
    }

    /**
     * Lists that CollectionUtils reports as empty return before any database call. The rest are
     * written in one transaction, so an exception leaves none of them written.
     */
    protected void insertList(List<H> data) {
        if(CollectionUtils.isEmpty(data))
            return;

        try {
            dao.insertOrReplaceInTx(data);
        } catch (Exception e) {
            Logger.d(TAG, "insert list error");
        }
    }


}
