package entities;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.PlayListManager;
import com.melnodex.child.story.media.data.PlayEntry;

import java.util.List;
import java.util.Map;

/** One play-history entry (table HIS_DATA), one row per rid, newest by updateTime. */
public class HisData {
    private static final int VIDEO_REQ_TYPE = 16;

    private Long id;
    private int rid;
    private int rootId;
    private long updateTime;
    private String name;
    private String data;

    public HisData() {
    }

    public HisData(Long id, int rid, int rootId, long updateTime, String name, String data) {
        this.id = id;
        this.rid = rid;
        this.rootId = rootId;
        this.updateTime = updateTime;
        this.name = name;
        this.data = data;
    }

    public static HisData from(CommonBean bean) {
        HisData h = new HisData();
        h.rid = bean.rid;
        h.rootId = bean.rootId;
        h.updateTime = System.currentTimeMillis();
        h.name = bean.name;
        h.data = BeanJson.write(bean);
        return h;
    }

    public static CommonBean toCommonBean(HisData his) {
        CommonBean bean = BeanJson.read(his.data);
        if (bean == null) {
            bean = new CommonBean();
            bean.rid = his.rid;
            bean.name = his.name;
        }
        return bean;
    }

    /** Rows for history rows, in their order; entries (may be null) gets each album's saved play list by rid. */
    public static PagedList<DownloadTaskManager> toPagedList(List<HisData> list, Map<Integer, PlayEntry> entries) {
        PagedList<DownloadTaskManager> rows = new PagedList<>();
        if (list != null) {
            for (HisData his : list) {
                rows.add(toTask(toCommonBean(his), entries));
            }
        }
        return rows;
    }

    /** Rows for history beans (as HisDataDbHelper.queryAll gives them); entries as in toPagedList. */
    public static PagedList<DownloadTaskManager> toTaskList(List<CommonBean> beans, Map<Integer, PlayEntry> entries) {
        PagedList<DownloadTaskManager> rows = new PagedList<>();
        if (beans != null) {
            for (CommonBean bean : beans) {
                rows.add(toTask(bean, entries));
            }
        }
        return rows;
    }

    /**
     * hisType as hisType(bean) gives it; position is the
     * current index of the album's saved play list (PlayListManager), 0 without one.
     */
    private static DownloadTaskManager toTask(CommonBean bean, Map<Integer, PlayEntry> entries) {
        DownloadTaskManager row = new DownloadTaskManager(bean);
        row.hisType = hisType(bean);
        PlayEntry entry = PlayListManager.Ins.load(bean.id != 0 ? bean.id : bean.rid);
        if (entry != null) {
            row.setPosition(entry.getCurIndex());
            if (entries != null) {
                entries.put(bean.rid, entry);
            }
        }
        return row;
    }

    /** The kind of a history bean: 1 (video) for reqType 16, the video request type, else 2 (audio). */
    public static int hisType(CommonBean bean) {
        return bean.reqType == VIDEO_REQ_TYPE ? 1 : 2;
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

    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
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
