/*
 * Holds one liked video's row: video and user ids, display text, cover, play address and creation
 * time. It carries no logic, only a full constructor and accessors.
 */
package favorites;

/** A video a user liked (table user_favorite, one row per vid and uid). */
public class UserFavVideoSheet {
    private long vid;
    private long uid;
    private String name;
    private String desc;
    private String cover;
    private String playUrl;
    /**
     * vid and uid are primitive longs, so an unset id reads as 0, while createAt is a boxed Long
     * and stays null until set.
     */
    private Long createAt;

    public UserFavVideoSheet() {
    }

    /**
     * Every value is stored as given; nothing is checked or copied.
     */
    public UserFavVideoSheet(long vid, long uid, String name, String desc, String cover, String playUrl,
            Long createAt) {
        this.vid = vid;
        this.uid = uid;
        this.name = name;
        this.desc = desc;
        this.cover = cover;
        this.playUrl = playUrl;
        this.createAt = createAt;
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public Long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }
}
