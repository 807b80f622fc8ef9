/*
 * Keeps the app's local media state: downloads run one at a time on a background thread and are
 * tracked in two rid-keyed maps, while rows for downloads, collections, favourites and history go
 * through DbManager's DAOs. A download passes through download or addDownloadList to enqueue,
 * which saves the row, registers the bean and its task, and hands the task to the executor.
 * ItemTask reports to the listener handler and, on success, writes the file into the row, the
 * queued bean and any bean a list row attached. Deletions go through removeItems, which cancels
 * the task and removes files and rows. Changes are announced on EventBus.
 */
package com.melnodex.child.story.data.mgr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.base.db.greendao.DownDataDao;
import com.melnodex.child.story.base.db.greendao.UserFavVideoSheetDao;
import com.melnodex.child.story.base.db.helper.DownCollDataDbHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.download.DownloadError;
import com.melnodex.child.story.download.DownloadTask;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.messagemgr.events.FavEvents;
import com.melnodex.child.story.ui.activity.DownloadHandler;
import com.melnodex.child.story.ui.controller.KeywordTipController;

import entities.DownData;
import favorites.UserFavVideoSheet;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads (one at a time, over HTTP into the StoragePaths folders, rows in the DOWN_DATA table),
 * favourites and history. Download progress goes to the listener handler (DownloadHandler) as
 * what 134217729 start, 134217730 percent (arg1), 134217731 stop, 134217737 finish; arg2 is the rid.
 */
public class DataManager {
    public static final int MSG_START = 134217729;
    public static final int MSG_PROGRESS = 134217730;
    public static final int MSG_STOP = 134217731;
    public static final int MSG_FINISH = 134217737;
    /** mDownType of queued download items (DownloadHandler only tracks these). */
    public static final int DOWN_TYPE_ITEM = 16;
    /** Favourites are kept in the like table under this uid (the device's own list). */
    static final long FAV_UID = -1;
    private static final String TAG = "DataManager";

    private static DataManager instance;
    /**
     * One thread, so queued downloads run one after another in the order enqueue submitted them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * rid to the bean that receives a download's results; syncDownloadState may replace it with a
     * list row's bean, which ItemTask.onDone then finishes as well.
     */
    private final Map<Integer, CommonBean> beans = new ConcurrentHashMap<>();
    /**
     * rid to its queued or running task; an entry here is what isDownloading and the duplicate
     * checks treat as downloading. Entries leave through removeItems or when a task ends.
     */
    private final Map<Integer, ItemTask> tasks = new ConcurrentHashMap<>();
    /**
     * Set by setListener or lazily by listener(); each task is given the handler that is current
     * when the task is created.
     */
    private Handler listener;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /** The handler download messages go to. */
    public void setListener(Handler handler) {
        listener = handler;
    }

    /**
     * Synchronized so two threads asking at once create one handler. Created on the main thread it
     * is a DownloadHandler; otherwise it is a plain Handler on the main looper.
     */
    private synchronized Handler listener() {
        if (listener == null) {
            listener = Looper.myLooper() == Looper.getMainLooper() ? new DownloadHandler()
                    : new Handler(Looper.getMainLooper());
        }
        return listener;
    }

    /** The bean a download or a list row holds for this id (rid). */
    public CommonBean findById(int id) {
        return beans.get(id);
    }

    /** Lets a list row receive progress: the row's bean takes the place of the tracked one. */
    public void attachItem(CommonBean bean, KeywordTipController controller) {
        if (bean == null) {
            return;
        }
        // The controller stays on the bean, and syncDownloadState registers the bean for progress
        // only when a task for its rid exists.
        bean.itemController = controller;
        syncDownloadState(bean);
    }

    // ---------------------------------------------------------------- downloads

    /** Queues one item under its album (or the item's own default parent). */
    public void download(Activity activity, CommonBean item, CommonBean parent) {
        if (item == null) {
            return;
        }
        // Items without a URL cannot be fetched and are refused with a toast.
        if (TextUtils.isEmpty(item.getUrl())) {
            ToastUtil.show("该资源暂不支持下载");
            return;
        }
        // The same rid is refused whether it is finished in the rows or still in tasks.
        if (isDownloaded(item.rid) || tasks.containsKey(item.rid)) {
            ToastUtil.show("已在下载列表中");
            return;
        }
        CommonBean p = parent != null ? parent : CommonBean.defaultParent(item);
        // The collection row and the add event follow only a successful enqueue, so a failed row
        // save leaves no collection entry and posts no event.
        if (enqueue(item, p)) {
            DbManager.getInstance().getCollectionDao().onItemAdded(p, item);
            EventBus.getDefault().post(new DownloadEvents.DownloadAddEvent());
        }
    }

    /** Queues the items not yet downloaded or queued. */
    public void addDownloadList(Activity activity, List<CommonBean> items, CommonBean parent) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // One parent serves the whole list, taken from the first item when none is given.
        CommonBean p = parent != null ? parent : CommonBean.defaultParent(items.get(0));
        List<CommonBean> added = new ArrayList<>();
        for (CommonBean item : items) {
            // A rid repeated in the list is enqueued once: the first copy puts it into tasks, so
            // later copies fail the containsKey check.
            if (item != null && !TextUtils.isEmpty(item.getUrl()) && !isDownloaded(item.rid)
                    && !tasks.containsKey(item.rid) && enqueue(item, p)) {
                added.add(item);
            }
        }
        // Collection rows are written after all enqueues, and one add event covers the whole
        // batch.
        if (!added.isEmpty()) {
            for (CommonBean item : added) {
                DbManager.getInstance().getCollectionDao().onItemAdded(p, item);
            }
            EventBus.getDefault().post(new DownloadEvents.DownloadAddEvent());
        }
    }

    /** A book: kept in the audio downloads, with its file when it has one. */
    public void downloadBook(Activity activity, CommonBean book) {
        if (book == null) {
            return;
        }
        // A book with a file is downloaded like any item under its default parent.
        if (!TextUtils.isEmpty(book.getUrl())) {
            download(activity, book, CommonBean.defaultParent(book));
            return;
        }
        // Without a file only a collection row of type 3 (audio) is kept; the old row for the rid
        // is deleted first so the book appears once.
        DbManager.getInstance().getCollectionDao().deleteByRid(book.rid);
        DbManager.getInstance().getCollectionDao().insertCollection(book, 3, 0);
        EventBus.getDefault().post(new DownloadEvents.DownloadAddEvent());
    }

    public void downloadPicture(Activity activity, CommonBean picture) {
        download(activity, picture, null);
    }

    /** Starts again an item whose row is still downloading (after a restart or a stop). */
    public void startDownload(CommonBean bean, Activity activity) {
        if (bean == null || tasks.containsKey(bean.rid)) {
            return;
        }
        // The parent is rebuilt from the stored pid, so enqueue writes the same pid back instead
        // of moving the item to another collection.
        CommonBean parent = new CommonBean();
        parent.rid = bean.pid;
        parent.id = bean.pid;
        enqueue(bean, parent);
    }

    private boolean enqueue(CommonBean item, CommonBean parent) {
        // Every queued item is stamped alike: mDownType DOWN_TYPE_ITEM, mKey the rid as text,
        // mDownloaded 0 and downloadState 1; the key is what ItemTask publishes as the current
        // key.
        item.pid = parent.rid;
        item.mDownType = DOWN_TYPE_ITEM;
        item.mKey = String.valueOf(item.rid);
        item.mDownloaded = 0;
        item.downloadState = 1;
        // A request type already set is kept; only an unset one becomes the video type, and only
        // when isVideo says so.
        if (item.reqType == 0 && isVideo(item)) {
            item.reqType = DownCollDataDbHelper.REQUEST_TYPE_VIDEO;
        }
        try {
            // The row is saved first; if that throws, nothing is tracked and false is returned.
            DbManager.getInstance().getDownDao().save(item);
        } catch (Exception e) {
            Logger.d(TAG, "save row failed " + e);
            return false;
        }
        beans.put(item.rid, item);
        ItemTask task = new ItemTask(item, listener());
        // The task goes into tasks before it is submitted, so the duplicate checks already see it
        // and a task that ends quickly can remove its own entry.
        tasks.put(item.rid, task);
        executor.execute(task);
        return true;
    }

    private static boolean isVideo(CommonBean bean) {
        String url = bean.getUrl() == null ? "" : bean.getUrl().toLowerCase();
        // The URL is lower-cased, so "A.MP4" matches; reqType 16 counts as video whatever the URL.
        return bean.reqType == 16 || url.contains(".mp4") || url.contains(".m3u8") || url.contains(".flv");
    }

    /** Where the item's file goes: the video or audio download folder, named by rid and extension. */
    public static String getDownloadPath(CommonBean bean) {
        String url = bean.getUrl() == null ? "" : bean.getUrl();
        int q = url.indexOf('?');
        String clean = q >= 0 ? url.substring(0, q) : url;
        int dot = clean.lastIndexOf('.');
        String ext = dot > clean.lastIndexOf('/') && dot >= 0 ? clean.substring(dot) : (isVideo(bean) ? ".mp4" : ".mp3");
        // The folder follows isVideo, even when the extension came from the URL.
        int dir = isVideo(bean) ? StoragePaths.DIR_VIDEO_DOWNLOAD : StoragePaths.DIR_AUDIO_DOWNLOAD;
        return StoragePaths.getDir(dir) + bean.rid + ext;
    }

    public boolean isDownloading(int id) {
        return tasks.containsKey(id);
    }

    public boolean isDownloaded(int id) {
        // Only a finished row counts; a row still downloading does not.
        return DbManager.getInstance().getDownDao().getDownState(id) == DownData.STATE_DOWNLOADED;
    }

    /** In the downloads: an item's row or a book's collection. */
    public boolean isDownloaded(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        // Any stored state of zero or more counts here, not only the finished one; failing that,
        // books are found through the non-empty collections.
        if (DbManager.getInstance().getDownDao().getDownState(bean.rid) >= 0) {
            return true;
        }
        for (entities.CollectionSources c : DbManager.getInstance().getCollectionDao().queryNonEmptyCollections()) {
            if (c.getRid() == bean.rid) {
                return true;
            }
        }
        return false;
    }

    /** Puts the stored download state on a bean from a list and tracks it for progress. */
    public void syncDownloadState(CommonBean bean) {
        if (bean == null) {
            return;
        }
        DownData row = DbManager.getInstance().getDownDao().getDownData(bean.rid);
        // E.g. a finished row gives mDownloaded 1, downloaded true, downloadState 2; an unfinished
        // row gives 0, false, 1; no row gives 0, false, 0.
        bean.mDownloaded = row != null && row.getState() == DownData.STATE_DOWNLOADED ? 1 : 0;
        bean.downloaded = bean.mDownloaded == 1;
        bean.downloadState = row == null ? 0 : (bean.downloaded ? 2 : 1);
        if (row != null) {
            bean.setProgress(row.getProgress());
            // With a live task, its progress replaces the stored one and this bean becomes the
            // tracked bean for the rid, so onDone finishes it too.
            ItemTask task = tasks.get(bean.rid);
            if (task != null) {
                bean.mDownType = DOWN_TYPE_ITEM;
                bean.mKey = String.valueOf(bean.rid);
                bean.setProgress(task.getProgress());
                beans.put(bean.rid, bean);
            }
        }
    }

    /** Puts the local state on a bean: favourite flag and downloaded file. */
    public void syncLocalState(CommonBean bean) {
        if (bean == null) {
            return;
        }
        // Called for its side effect of setting bean.isFavourite.
        isCollected(bean);
        DownData row = DbManager.getInstance().getDownDao().getDownData(bean.rid);
        if (row != null && row.getState() == DownData.STATE_DOWNLOADED) {
            String path = row.toCommonBean().localPath;
            // The path is taken only if the file still exists, so a file deleted outside the app
            // leaves localPath unset.
            if (path != null && new File(path).isFile()) {
                bean.localPath = path;
                bean.downloadPath = path;
            }
        }
    }

    /** Finished downloads, oldest first. */
    public PagedList<CommonBean> getDownloadedList() {
        PagedList<CommonBean> list = new PagedList<>();
        // Read straight from the DAO session, ordered by creation time ascending.
        for (DownData row : DbManager.getInstance().getDaoSession().getDownDataDao().queryBuilder()
                .where(DownDataDao.Properties.State.eq(DownData.STATE_DOWNLOADED))
                .orderAsc(DownDataDao.Properties.CreateTime).list()) {
            list.add(row.toCommonBean());
        }
        return list;
    }

    /** Removes an item's download (file, row, queue entry) or a book's collection. */
    public void deleteDownload(CommonBean bean) {
        if (bean == null) {
            return;
        }
        List<CommonBean> one = new ArrayList<>();
        one.add(bean);
        removeItems(one);
        // The collection under the bean's own rid is deleted too, which is how a book's collection
        // goes.
        DbManager.getInstance().getCollectionDao().deleteByRid(bean.rid);
        EventBus.getDefault().post(new DownloadEvents.DownDelEvent());
    }

    public void clearDownloaded() {
        // Every finished item is removed; rows still downloading stay.
        removeItems(getDownloadedList());
        EventBus.getDefault().post(new DownloadEvents.DownDelEvent());
    }

    /** Deletes whole collections (type 2 video, 3 audio) with their items. */
    public boolean deleteItems(List<CommonBean> collections, int type) {
        if (collections == null) {
            return false;
        }
        for (CommonBean coll : collections) {
            List<CommonBean> items = new ArrayList<>();
            // Each collection's items are found through their pid in the download rows.
            for (DownData row : DbManager.getInstance().getDownDao().getTasksByPid(coll.rid)) {
                items.add(row.toCommonBean());
            }
            removeItems(items);
            DbManager.getInstance().getCollectionDao().deleteByRid(coll.rid);
        }
        EventBus.getDefault().post(new DownloadEvents.DownDelEvent());
        // Returns false only for a null list.
        return true;
    }

    /** Deletes items of one collection; with all, the collection goes too. */
    public void deleteDownloads(List<CommonBean> items, boolean all, CommonBean parent, int type) {
        removeItems(items);
        // The collection row is deleted here only when all is set and a parent is given.
        if (all && parent != null) {
            DbManager.getInstance().getCollectionDao().deleteByRid(parent.rid);
        }
        EventBus.getDefault().post(new DownloadEvents.DownDelEvent());
    }

    /** Stops and forgets queued or running items. */
    public void cancelDownloads(List<CommonBean> items) {
        // Unlike the delete methods, no DownDelEvent is posted.
        removeItems(items);
    }

    private void removeItems(List<CommonBean> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (CommonBean bean : items) {
            if (bean == null) {
                continue;
            }
            // Removing from tasks first hides the item from the duplicate checks; cancel then
            // stops the task, and the file at its bundle path is deleted.
            ItemTask task = tasks.remove(bean.rid);
            if (task != null) {
                task.cancel();
                new File(task.getBundlePath()).delete();
            }
            beans.remove(bean.rid);
            // The stored row's path wins over the bean's, and it can be read here because the rows
            // are removed only after the loop.
            DownData row = DbManager.getInstance().getDownDao().getDownData(bean.rid);
            String path = row != null ? row.toCommonBean().localPath : bean.localPath;
            if (!TextUtils.isEmpty(path)) {
                new File(path).delete();
            }
            DbManager.getInstance().getCollectionDao().onItemRemoved(bean);
            // The caller's bean is reset so a list showing it no longer marks it downloaded.
            bean.mDownloaded = 0;
            bean.downloaded = false;
            bean.downloadState = 0;
        }
        // All rows go in one call after the loop.
        DbManager.getInstance().getDownDao().removeTasks(items);
    }

    /** One queued item: downloads to its path, then records the file and tells the listener. */
    private class ItemTask extends DownloadTask {
        /**
         * -1 so the first progress value, even 0, is sent.
         */
        private int lastPercent = -1;

        ItemTask(CommonBean bean, Handler handler) {
            super(getDownloadPath(bean), handler, bean, true);
        }

        @Override
        public void run() {
            // A task cancelled while still waiting in the executor returns without starting.
            if (isCanceled()) {
                return;
            }
            // The current key is set only while this task downloads.
            DownloadTaskManager.setCurrentKey(bean.mKey);
            boolean ok = download();
            if (!ok) {
                // The two-argument remove drops the entry only if it still maps to this task, so a
                // newer task for the same rid is left alone.
                tasks.remove(bean.rid, this);
            }
            DownloadTaskManager.setCurrentKey(null);
        }

        @Override
        protected int beanId() {
            return bean.rid;
        }

        @Override
        protected void onLength(long total) {
            send(MSG_START, 0, null);
        }

        @Override
        protected void onBytes(long done) {
            int p = getProgress();
            // One message per change of whole percent and none at 100; completion is reported by
            // MSG_FINISH from onDone.
            if (p != lastPercent && p < 100) {
                lastPercent = p;
                bean.setProgress(p);
                send(MSG_PROGRESS, p, null);
            }
        }

        @Override
        protected void onFailed(DownloadError error, Object cause) {
            // arg1 carries the error's ordinal and the message object carries the cause.
            send(MSG_STOP, error.ordinal(), cause);
        }

        @Override
        protected void onDone() {
            finish(bean, getFilePath());
            // A list row's bean registered by syncDownloadState is finished as well, so the row
            // updates without reloading.
            CommonBean shown = beans.get(bean.rid);
            if (shown != null && shown != bean) {
                finish(shown, getFilePath());
            }
            // The finished bean is written back to its row, which isDownloaded and
            // getDownloadedList read.
            DbManager.getInstance().getDownDao().save(bean);
            tasks.remove(bean.rid, this);
            send(MSG_FINISH, 100, null);
        }

        private void finish(CommonBean b, String path) {
            b.localPath = path;
            b.downloadPath = path;
            // size is the file's length on disk in bytes.
            b.size = new File(path).length();
            b.setProgress(100);
            b.mDownloaded = 1;
            b.downloaded = true;
            b.downloadState = 2;
        }
    }

    // ---------------------------------------------------------------- favourites and history

    public boolean isCollected(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        // The result is also written to bean.isFavourite.
        bean.isFavourite = favDao().queryBuilder().where(UserFavVideoSheetDao.Properties.Uid.eq(FAV_UID),
                UserFavVideoSheetDao.Properties.Vid.eq(bean.rid)).count() > 0;
        return bean.isFavourite;
    }

    public void collect(Activity activity, CommonBean bean) {
        if (bean == null) {
            return;
        }
        // The whole bean is stored as JSON for getFavList to rebuild, with the current time as its
        // sort key; insertOrReplace overwrites a row with the same key instead of failing.
        favDao().insertOrReplace(new UserFavVideoSheet(bean.rid, FAV_UID, bean.name, JSON.toJSONString(bean),
                bean.imgUrl, bean.getUrl(), System.currentTimeMillis()));
        bean.isFavourite = true;
        EventBus.getDefault().post(new FavEvents.FavAddEvent(bean, null));
    }

    public void uncollect(CommonBean bean) {
        if (bean == null) {
            return;
        }
        // Deleted by query without loading the entities first.
        favDao().queryBuilder().where(UserFavVideoSheetDao.Properties.Uid.eq(FAV_UID),
                UserFavVideoSheetDao.Properties.Vid.eq(bean.rid)).buildDelete().executeDeleteWithoutDetachingEntities();
        bean.isFavourite = false;
        EventBus.getDefault().post(new FavEvents.FavDelEvent(bean, null));
    }

    /** Favourites, newest first. */
    public PagedList<CommonBean> getFavList() {
        PagedList<CommonBean> list = new PagedList<>();
        for (UserFavVideoSheet fav : favDao().queryBuilder().where(UserFavVideoSheetDao.Properties.Uid.eq(FAV_UID))
                .orderDesc(UserFavVideoSheetDao.Properties.CreateAt).list()) {
            CommonBean bean = null;
            try {
                // A row whose stored JSON cannot be parsed is not dropped: a bean is built from
                // the row's own columns instead.
                bean = JSON.parseObject(fav.getDesc(), CommonBean.class);
            } catch (RuntimeException ignored) {
            }
            if (bean == null) {
                bean = new CommonBean();
                bean.rid = (int) fav.getVid();
                bean.id = bean.rid;
                bean.name = fav.getName();
                bean.imgUrl = fav.getCover();
                bean.setUrl(fav.getPlayUrl());
            }
            bean.isFavourite = true;
            list.add(bean);
        }
        return list;
    }

    public PagedList<CommonBean> getHistoryList() {
        return DbManager.getInstance().getHistoryDao().queryAll();
    }

    /** The "mine" entries: favourites (type 10), downloads (9) and history (11) with their counts. */
    public List<CommonBean> getUserItems() {
        List<CommonBean> items = new ArrayList<>();
        // Each count loads its full list, so this runs all three queries, including the
        // favourites' JSON parsing.
        items.add(userItem(10, "我的收藏", getFavList().size()));
        items.add(userItem(9, "我的下载", getDownloadedList().size()));
        items.add(userItem(11, "播放历史", getHistoryList().size()));
        return items;
    }

    private static CommonBean userItem(int type, String title, int count) {
        CommonBean item = new CommonBean();
        item.type = type;
        item.title = title;
        item.name = title;
        // E.g. a count of 3 gives "3个".
        item.summary = count + "个";
        return item;
    }

    private static UserFavVideoSheetDao favDao() {
        return DbManager.getInstance().getDaoSession().getUserFavVideoSheetDao();
    }
}
