package entities;

import com.melnodex.child.story.data.CommonBean;

/** One play-history entry (table HIS_DATA), one row per rid, newest by updateTime. */
public class HisData {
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
