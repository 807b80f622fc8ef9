/*
 * Maps one download item bean to a table row and back, and turns stored rows or beans into
 * DownloadTaskManager lists. from records rid, album pid, a two-valued state from the bean's
 * mDownloaded flag, progress and name, and keeps the whole bean as JSON through BeanJson.
 * toCommonBean parses that JSON back, or falls back to a bean holding only rid, pid and name.
 * toPagedList builds on toCommonBean and maps the state column onto the task state. toTaskList
 * skips the row type and marks every given bean done.
 */
package entities;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;

import java.util.List;

/** One downloaded or downloading item (table DOWN_DATA); state 1 = downloaded. */
public class DownData {
    /**
     * Values of the state column; from writes only these two.
     */
    public static final int STATE_DOWNLOADING = 0;
    public static final int STATE_DOWNLOADED = 1;

    private Long id;
    private int resId;
    private int pid;
    private int state;
    private int progress;
    private long createTime;
    private String name;
    private String data;

    public DownData() {
    }

    public DownData(Long id, int resId, int pid, int state, int progress, long createTime, String name,
            String data) {
        this.id = id;
        this.resId = resId;
        this.pid = pid;
        this.state = state;
        this.progress = progress;
        this.createTime = createTime;
        this.name = name;
        this.data = data;
    }

    /** A row for the item bean: keyed by rid, under its album pid. */
    public static DownData from(CommonBean bean) {
        DownData d = new DownData();
        d.resId = bean.rid;
        d.pid = bean.pid;
        // Only mDownloaded equal to 1 counts as downloaded; 0, 2 or any other value stores
        // STATE_DOWNLOADING.
        d.state = bean.mDownloaded == 1 ? STATE_DOWNLOADED : STATE_DOWNLOADING;
        // Progress is stored as a column, but toCommonBean does not copy it back into a bean; only
        // the JSON carries it.
        d.progress = bean.getProgress();
        d.createTime = System.currentTimeMillis();
        d.name = bean.name;
        d.data = BeanJson.write(bean);
        return d;
    }

    public CommonBean toCommonBean() {
        CommonBean bean = BeanJson.read(data);
        // The fallback bean has only rid, pid and name, so anything else the JSON held is lost
        // when parsing fails.
        if (bean == null) {
            bean = new CommonBean();
            bean.rid = resId;
            bean.pid = pid;
            bean.name = name;
        }
        return bean;
    }

    /** Rows for download-table rows: state downloading or done as each row's state column says. */
    public static PagedList<DownloadTaskManager> toPagedList(List<DownData> list) {
        PagedList<DownloadTaskManager> rows = new PagedList<>();
        // A null list gives an empty PagedList rather than null.
        if (list != null) {
            for (DownData d : list) {
                DownloadTaskManager row = new DownloadTaskManager(d.toCommonBean());
                // Any state other than STATE_DOWNLOADED, not just STATE_DOWNLOADING, becomes a
                // downloading task.
                row.setState(d.state == STATE_DOWNLOADED ? DownloadTaskManager.STATE_DONE
                        : DownloadTaskManager.STATE_DOWNLOADING);
                rows.add(row);
            }
        }
        return rows;
    }

    /** Rows for items already downloaded (as DownDataDbHelper.queryByParent gives them). */
    public static PagedList<DownloadTaskManager> toTaskList(List<CommonBean> beans) {
        // Every bean is marked done whatever its own mDownloaded value, so callers must pass only
        // finished items.
        PagedList<DownloadTaskManager> rows = new PagedList<>();
        if (beans != null) {
            for (CommonBean bean : beans) {
                DownloadTaskManager row = new DownloadTaskManager(bean);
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

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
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
