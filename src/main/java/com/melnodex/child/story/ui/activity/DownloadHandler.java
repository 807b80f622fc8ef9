/*
 * Turns download messages into per-item state updates. Each message carries an item id in arg2 and
 * a value in arg1, and the item is looked up through DataManager. A first switch saves the item
 * through the download DAO and posts EventBus events; a second switch forwards to the item's own
 * listener. startProgress and lastProgress persist across messages, so a started message should
 * precede the progress messages it refers to.
 */
package com.melnodex.child.story.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.ui.util.ThrottleUtils;

import org.greenrobot.eventbus.EventBus;

public class DownloadHandler extends Handler{

    private final String tag = "DownloadHandler";
    /**
     * Value from the latest started message, copied onto each item as its start point; it is never
     * reset here, so it carries over to later items.
     */
    private int startProgress = 0;
    /**
     * Latest progress value; the listener step compares it with startProgress.
     */
    private int lastProgress = 0;
    public DownloadHandler(){
        super();

    }
    @Override
    public void handleMessage(Message msg) {
        try {
            int id = msg.arg2;
            // May be null for an unknown id; only the cases below that use it check for null.
            CommonBean beanInList = DataManager.getInstance().findById(id);
            switch (msg.what) {
                // download started
                case 134217729:
                    startProgress = msg.arg1;
                    break;
                // download progress
                case 134217730:
                    int downloadPro = msg.arg1;
                    lastProgress = downloadPro;
                    // only download items report progress
                    if (beanInList == null || beanInList.mDownType != 16) {
                        return;
                    }

                    try {
                        beanInList.mStartProgress=startProgress;
                        beanInList.setProgress(downloadPro);
                        // setProgress runs on every progress message, but the DAO save and the
                        // event post happen only when ThrottleUtils allows key "DownUpdate" with
                        // 3000. The in-memory bean can therefore be ahead of the stored row.
                        if (ThrottleUtils.isAllowed("DownUpdate", 3000)){
                            DownloadTaskManager.setCurrentKey(beanInList.mKey);
                            DbManager.getInstance().getDownDao().save(beanInList);
                            EventBus.getDefault().post(new DownloadEvents.DownloadProgressEvent(beanInList));
                        }
                    } catch (Exception e) {
                        Logger.d(tag,"进度更新异常 "+e);
                    }
                    break;
                // download finished
                case 134217737:
                    if (beanInList == null) break;
                    beanInList.mDownloaded = 1;
                    // Clearing the current key marks no item as the active download once this one
                    // completes.
                    DownloadTaskManager.setCurrentKey(null);
                    DbManager.getInstance().getDownDao().save(beanInList);
                    DbManager.getInstance().getDownDao().save(beanInList);
                    EventBus.getDefault().post(new DownloadEvents.DownloadFinishEvent(beanInList));

                    break;
            }

            // Started messages pass this guard but match no case below, so they never reach a
            // listener. Every other code needs a non-null bean and listener to go on.
            if ((beanInList == null || beanInList.mDownListener == null) && msg.what != 134217729) {
                return;
            }
            switch (msg.what) {
                case 134217730:
                    // When progress has not moved since the started message (for example, both are
                    // 100), the listener gets onFinish instead of onProgress.
                    if (startProgress == lastProgress) {
                        beanInList.mDownListener.onFinish(beanInList);
                    } else {
                        beanInList.mDownListener.onProgress(lastProgress, startProgress, beanInList);
                    }
                    break;
                // download stopped
                case 134217731:
                    beanInList.mDownListener.onStop(beanInList);
                    break;
                case 134217737:
                    beanInList.mDownListener.onFinish(beanInList);

                    break;
            }
        }catch (Exception e){
            Logger.d(tag, "handleMessage exception " + e);
        }
    }
}
