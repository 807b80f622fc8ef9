/*
 * Holds one chat turn: its Role, text content, the finish_reason reported with a reply, and a
 * creation timestamp. DuoChat serializes role and content into requests and fills role, content
 * and finish reason from replies.
 */
package cn.wildfirechat.melnodex;

public class Message {

    public static String FILTER = "content_filter";

    private Role _role;
    private String _content;
    private String finishReason;
    /**
     * Wall-clock milliseconds taken when the object is constructed, so each instance gets its own
     * time unless setCreateTime replaces it.
     */
    private long createTime = System.currentTimeMillis();

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Message() {

    }

    public String getFinishReason() {
        return finishReason;
    }

    public void setFinishReason(String finishReason) {
        this.finishReason = finishReason;
    }

    public String get_content() {
        return _content;
    }

    public void set_content(String _content) {
        this._content = _content;
    }

    public Role get_role() {
        return _role;
    }

    public void set_role(Role _role) {
        this._role = _role;
    }
}
