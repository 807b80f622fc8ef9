/*
 * Holds one chat message exchanged with a bot: which bot, which direction, the text, the finish
 * reason, whether it is the last message, and when it was created. It carries no logic, only a
 * full constructor and bean-style accessors.
 */
package model;

/** One chat message with a bot (table CHAT_DATA). */
public class ChatData {
    /**
     * A boxed Long, so it can be null while every other numeric field defaults to 0.
     */
    private Long id;
    private long robotId;
    private int direction;
    private String msg;
    private String finishReason;
    /**
     * The accessors are isLastMsg and setLastMsg, so a property reader sees a property named
     * lastMsg, not isLastMsg.
     */
    private boolean isLastMsg;
    private long createTime;

    public ChatData() {
    }

    public ChatData(Long id, long robotId, int direction, String msg, String finishReason,
            boolean isLastMsg, long createTime) {
        this.id = id;
        this.robotId = robotId;
        this.direction = direction;
        this.msg = msg;
        this.finishReason = finishReason;
        this.isLastMsg = isLastMsg;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRobotId() {
        return robotId;
    }

    public void setRobotId(long robotId) {
        this.robotId = robotId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFinishReason() {
        return finishReason;
    }

    public void setFinishReason(String finishReason) {
        this.finishReason = finishReason;
    }

    public boolean isLastMsg() {
        return isLastMsg;
    }

    /**
     * The parameter is named lastMsg; it is assigned to the isLastMsg field without any other
     * effect.
     */
    public void setLastMsg(boolean lastMsg) {
        isLastMsg = lastMsg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
