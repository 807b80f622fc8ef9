/*
 * Holds one message list per bot id in memory and sends it as context with each new question.
 * prepare fills a bot's list once from stored rows inside the configured time window; sendText
 * appends the question, trims to the configured size and length, and sends a copy. The first
 * non-empty reply is appended, or, when filtered, the question is taken out again. Every access to
 * conversations happens under the instance lock, because replies come back on another thread.
 */
package com.melnodex.child.games.babysong.ui.nchat;

import android.text.TextUtils;

import cn.wildfirechat.melnodex.Bot;
import cn.wildfirechat.melnodex.DuoChat;
import cn.wildfirechat.melnodex.Message;
import cn.wildfirechat.melnodex.Role;
import cn.wildfirechat.message.TextMessageContent;
import cn.wildfirechat.message.core.MessageDirection;

import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.config.BotConfig;
import com.melnodex.child.story.config.DuoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import callback.Callback2;
import model.ChatData;

/**
 * Keeps each bot's conversation and sends it to the chat model with DuoChat.sendMsg. The reply is
 * handed back as an IM message (direction Receive, k = finish reason) on a network thread.
 */
public class ChatManager {
    /**
     * Shown in place of a reply whose content is empty.
     */
    private static final String FILTERED_REPLY = "这个问题我还不会回答，我们聊点别的吧！";
    private static final ChatManager instance = new ChatManager();

    /**
     * Keyed by bot id; each list mixes user and assistant turns, oldest first.
     */
    private final Map<Integer, List<Message>> conversations = new HashMap<>();

    public static ChatManager getInstance() {
        return instance;
    }

    /** Loads the bot's stored turns of the last maxDur hours as its context (once per bot). */
    public synchronized void prepare(int botId) {
        if (conversations.containsKey(botId)) {
            return;
        }
        BotConfig conf = DuoConfig.BOT_CONF;
        long since = System.currentTimeMillis() - conf.getMaxDurMs();
        List<ChatData> rows = DbManager.getInstance().getMessageDao().queryMessagesSince(botId, conf.getMaxSize(), since);
        List<Message> context = new ArrayList<>();
        // The rows are walked from last to first, so the last row of the query result becomes the
        // first message; a null result sets i to -1 and gives an empty context.
        for (int i = rows == null ? -1 : rows.size() - 1; i >= 0; i--) {
            ChatData row = rows.get(i);
            // A filtered exchange (both its sides carry FILTER) is not sent again.
            if (TextUtils.isEmpty(row.getMsg()) || TextUtils.equals(row.getFinishReason(), Message.FILTER)) {
                continue;
            }
            // Send direction becomes a User turn, any other direction an Assistant turn.
            context.add(newMessage(row.getDirection() == MessageDirection.Send.value() ? Role.User : Role.Assistant, row.getMsg()));
        }
        // An empty list is stored too, so a bot with no history is not queried again.
        conversations.put(botId, context);
    }

    /**
     * The request is built under the lock and sent outside it, so the network call holds no lock;
     * it is a copy, so replies to other questions may change the stored list without touching a
     * request already sent.
     */
    public void sendText(final Bot bot, String text, final Callback2<cn.wildfirechat.message.Message> callback) {
        final Message question = newMessage(Role.User, text);
        List<Message> request;
        synchronized (this) {
            // prepare also locks this; Java locks are reentrant, so the call does not block and
            // ensures the list exists.
            prepare(bot.getId());
            List<Message> context = conversations.get(bot.getId());
            context.add(question);
            // Trimmed after the question is added, so the question is the last and always kept
            // element.
            trim(context);
            request = new ArrayList<>(context);
        }
        // DuoChat may answer twice (cached and fresh token); only the first reply counts.
        final AtomicBoolean answered = new AtomicBoolean();
        DuoChat.sendMsg(bot, request, data -> {
            // An empty reply list returns before compareAndSet, so it does not count as the answer
            // and a later non-empty reply is still used.
            if (CollectionUtils.isEmpty(data) || !answered.compareAndSet(false, true)) {
                return;
            }
            Message reply = data.get(0);
            boolean filtered = TextUtils.equals(reply.getFinishReason(), Message.FILTER);
            synchronized (ChatManager.this) {
                List<Message> context = conversations.get(bot.getId());
                if (filtered) {
                    // The filtered question is taken back out so later requests do not repeat it;
                    // the reply is not stored either.
                    context.remove(question);
                } else {
                    context.add(reply);
                }
            }
            String content = reply.get_content();
            cn.wildfirechat.message.Message message = new cn.wildfirechat.message.Message();
            message.content = new TextMessageContent(TextUtils.isEmpty(content) ? FILTERED_REPLY : content);
            message.direction = MessageDirection.Receive;
            // k carries the finish reason, so the caller can tell a filtered answer.
            message.k = reply.getFinishReason();
            if (callback != null) {
                callback.onResult(message, null);
            }
        });
    }

    /** Drops the oldest turns beyond maxSize messages or maxLength characters; the newest stays. */
    private static void trim(List<Message> context) {
        BotConfig conf = DuoConfig.BOT_CONF;
        int length = 0;
        for (Message m : context) {
            // Content lengths in Java chars.
            length += m.get_content().length();
        }
        // Example: maxSize 4 with five messages drops the oldest one; maxLength 100 with lengths
        // 60, 30, 20 drops the 60 and leaves 50. The size check keeps the newest message even when
        // it alone exceeds maxLength.
        while (context.size() > 1 && (context.size() > conf.getMaxSize() || length > conf.getMaxLength())) {
            length -= context.remove(0).get_content().length();
        }
    }

    private static Message newMessage(Role role, String content) {
        Message message = new Message();
        message.set_role(role);
        // Null content is stored as "", so trim can count its length.
        message.set_content(content == null ? "" : content);
        return message;
    }
}
