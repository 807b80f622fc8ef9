/*
 * Stores chat messages exchanged with bots and reads them back per bot. Saving a message first
 * clears the last-message flag on that bot's newest stored row. It then inserts the new row
 * flagged as last, records the bot's name and picture in preferences, and optionally posts a
 * BotChangedEvent. The queries return the flagged last rows for a set of bots, pages of one bot's
 * history, or messages created after a given time, all newest first by Id.
 */
package com.melnodex.child.story.base.db.helper;

import android.text.TextUtils;

import cn.wildfirechat.melnodex.Bot;
import cn.wildfirechat.melnodex.Message;
import cn.wildfirechat.message.core.MessageDirection;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.story.base.db.greendao.ChatDataDao;
import com.melnodex.child.story.messagemgr.events.BotChangedEvent;

import model.ChatData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatDataDbHelper extends BaseDaoHelper<Long, ChatData, ChatDataDao> {
    public ChatDataDbHelper(ChatDataDao dao) {
        super(dao);
    }

    /**
     * The newest row is picked by highest Id. If that row was a sent message and extra equals
     * Message.FILTER, its finish reason is also set to FILTER.
     */
    private void clearLastMsgFlag(int robotId, String extra) {
        ChatData chatData = dao.queryBuilder()
                .where(ChatDataDao.Properties.RobotId.eq(robotId)).orderDesc(ChatDataDao.Properties.Id).limit(1).unique();
        if (chatData == null) {
            return;
        }
        if (chatData.getDirection() == MessageDirection.Send.value()
                && TextUtils.equals(extra, Message.FILTER)) {
            chatData.setFinishReason(Message.FILTER);
        }
        chatData.setLastMsg(false);
        insert(chatData);
    }

    public void saveBotMessage(MessageDirection direction, String content, Bot bot, String extra, boolean postEvent) {
        if (bot == null) {
            return;
        }
        int botId = bot.getId();
        ChatData chatData = new ChatData();
        chatData.setDirection(direction.value());
        chatData.setMsg(content);
        chatData.setRobotId(botId);
        chatData.setFinishReason(extra);
        chatData.setLastMsg(true);
        chatData.setCreateTime(System.currentTimeMillis());
        // Must run before the insert below; otherwise the newest row would be the new message, and
        // its own flag would be cleared.
        clearLastMsgFlag(botId, extra);
        insert(chatData);
        // The preferences are written after the insert whatever the value of postEvent.
        Prefs.putString(SP_CHAT_NAME, bot.getName());
        Prefs.putString(SP_CHAT_STARPIC, bot.getStarpic());
        if (postEvent) {
            EventBus.getDefault().post(new BotChangedEvent(bot));
        }
    }

    /**
     * Stores an empty extra as the finish reason.
     */
    public void saveBotMessage(MessageDirection direction, String content, Bot bot, boolean postEvent) {
        saveBotMessage(direction, content, bot, "", postEvent);
    }

    public List<ChatData> queryLastMsgs(List botIds) {
        return dao.queryBuilder().where(ChatDataDao.Properties.RobotId.in(botIds), ChatDataDao.Properties.IsLastMsg.eq(true)).orderDesc(ChatDataDao.Properties.Id).list();
    }

    public List<ChatData> queryMessages(int botId, int page, int pageSize, int skip) {
        // The offset is page * pageSize + skip, and one row more than a page is fetched. For
        // example, page 2, pageSize 20 and skip 3 skip 43 rows and return up to 21.
        return dao.queryBuilder().where(ChatDataDao.Properties.RobotId.eq(botId)).orderDesc(ChatDataDao.Properties.Id)
                .offset(page * pageSize + skip).limit(pageSize + 1).list();
    }

    public List<ChatData> queryMessagesSince(int botId, int pageSize, long time) {
        // CreateTime must be strictly later than time; at most pageSize rows are returned, newest
        // first.
        return dao.queryBuilder().where(ChatDataDao.Properties.RobotId.eq(botId), ChatDataDao.Properties.CreateTime.gt(time))
                .orderDesc(ChatDataDao.Properties.Id).limit(pageSize).list();
    }


    // Preference keys for the last bot's name and picture
    public static String SP_CHAT_NAME = "chat_bot_name";
    public static String SP_CHAT_STARPIC = "chat_bot_starpic";
}
