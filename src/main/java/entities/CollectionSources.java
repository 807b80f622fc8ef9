/*
 * Maps a downloaded-album bean to a table row and back, and turns stored rows into
 * DownloadTaskManager lists. from copies the bean's rid, name and downloading count into columns
 * and keeps the whole bean as JSON through BeanJson. toCommonBean parses that JSON back, or builds
 * a bean holding only rid and name when parsing gives null, and then takes the downloading count
 * from the column. toPagedList builds on toCommonBean for each row, marking every row done and
 * typing it by collType.
 */
package entities;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;

import java.util.List;

/** An album whose items are downloaded: its counts by state (table DOWN_COLL_DATA). */
public class CollectionSources {
    private Long id;
    private int rid;
    private int collType;
    private int childNum;
    private int downloadingNums;
    private long createTime;
    private String name;
    /**
     * The whole album bean as JSON from BeanJson.write; it is null when the bean could not be
     * serialised, a case toCommonBean covers with its fallback.
     */
    private String data;

    public CollectionSources() {
    }

    public CollectionSources(Long id, int rid, int collType, int childNum, int downloadingNums,
            long createTime, String name, String data) {
        this.id = id;
        this.rid = rid;
        this.collType = collType;
        this.childNum = childNum;
        this.downloadingNums = downloadingNums;
        this.createTime = createTime;
        this.name = name;
        this.data = data;
    }

    /** A row for the album bean; collType is the request type (2 video, 3 audio). */
    public static CollectionSources from(CommonBean bean, int reqType) {
        // childNum is not set here and stays 0, and id stays null.
        CollectionSources c = new CollectionSources();
        // bean is read without a null check, so a null bean throws NullPointerException.
        c.rid = bean.rid;
        c.collType = reqType;
        c.downloadingNums = bean.downloadingNum;
        c.createTime = System.currentTimeMillis();
        c.name = bean.name;
        c.data = BeanJson.write(bean);
        return c;
    }

    /** The album bean this row was made from, with its current counts. */
    public CommonBean toCommonBean() {
        CommonBean bean = BeanJson.read(data);
        if (bean == null) {
            bean = new CommonBean();
            bean.rid = rid;
            bean.name = name;
        }
        // This runs after the fallback too, so the column always wins: JSON holding downloadingNum
        // 5 with a column value of 2 gives a bean with 2.
        bean.downloadingNum = downloadingNums;
        return bean;
    }

    /** Rows of the downloaded-collection lists: one done row per collection, typed by collType (2 video, 3 audio). */
    public static PagedList<DownloadTaskManager> toPagedList(List<CollectionSources> list) {
        PagedList<DownloadTaskManager> rows = new PagedList<>();
        // A null list gives an empty PagedList rather than null.
        if (list != null) {
            for (CollectionSources c : list) {
                DownloadTaskManager row = new DownloadTaskManager(c.toCommonBean());
                // The row's type comes from the column, not from the bean, so it is the reqType
                // given to from.
                row.setType(c.collType);
                row.setState(DownloadTaskManager.STATE_DONE);
                rows.add(row);
            }
        }
        return rows;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getCollType() {
        return collType;
    }

    public void setCollType(int collType) {
        this.collType = collType;
    }

    public int getChildNum() {
        return childNum;
    }

    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    public int getDownloadingNums() {
        return downloadingNums;
    }

    public void setDownloadingNums(int downloadingNums) {
        this.downloadingNums = downloadingNums;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
