/*
 * Wraps one CommonBean as a row of the download or history list, with UI flags (checked, selected)
 * and row kinds (header, more) beside it. toBeanList and fromBeans convert between rows and beans
 * in list order. The static currentKey records which item is downloading now; DataManager's
 * download task sets it before its download and clears it after.
 */
package com.melnodex.child.story.data;

import java.util.ArrayList;
import java.util.List;

/** One row of the download and history lists: an item or collection, the running-task header, or "more". */
public class DownloadTaskManager {
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 2;
    /** Item type of the running-task header row. */
    public static final int ITEM_RUNNING = 1;

    /**
     * Static and volatile: one value for the whole app, written by the download thread and read
     * from other threads.
     */
    private static volatile String currentKey;

    public String name;
    public String pic;
    public boolean checked;
    public boolean selected;
    /** History kind: 1/11 video, 2 audio. */
    public int hisType;
    private CommonBean bean;
    /**
     * A new row counts as done until setState says otherwise.
     */
    private int state = STATE_DONE;
    /** 1 artist, 2 video, 3 audio. */
    private int type;
    private int itemType;
    private int position;
    private boolean header;
    private boolean more;

    public DownloadTaskManager() {
    }

    public DownloadTaskManager(CommonBean bean) {
        setBean(bean);
    }

    /** Key (CommonBean.mKey) of the item downloading now, or null. */
    public static void setCurrentKey(String key) {
        currentKey = key;
    }

    public static String getCurrentKey() {
        return currentKey;
    }

    public static PagedList<CommonBean> toBeanList(List<DownloadTaskManager> rows) {
        PagedList<CommonBean> beans = new PagedList<>();
        if (rows != null) {
            for (DownloadTaskManager row : rows) {
                // Header rows, more rows and rows without a bean are left out, so the result holds
                // only real items in row order.
                if (row.bean != null && !row.header && !row.more) {
                    beans.add(row.bean);
                }
            }
        }
        return beans;
    }

    public static List<DownloadTaskManager> fromBeans(List<CommonBean> beans) {
        List<DownloadTaskManager> rows = new ArrayList<>();
        if (beans != null) {
            for (CommonBean bean : beans) {
                rows.add(new DownloadTaskManager(bean));
            }
        }
        return rows;
    }

    public CommonBean getBean() {
        return bean;
    }

    public void setBean(CommonBean bean) {
        this.bean = bean;
        if (bean != null) {
            // name and pic are copied once here, pic from imgUrl rather than the bean's pic field;
            // later changes to the bean do not update them.
            name = bean.name;
            pic = bean.imgUrl;
        }
    }

    public String getDisplayName() {
        // Falls back to the bean's name, then its title, and to an empty string when there is no
        // bean.
        if (name != null) {
            return name;
        }
        return bean == null ? "" : (bean.name != null ? bean.name : bean.title);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /** Position to resume at in the item's list. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(int progress) {
        // Without a bean the progress is dropped, since the row keeps none of its own.
        if (bean != null) {
            bean.setProgress(progress);
        }
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }
}
