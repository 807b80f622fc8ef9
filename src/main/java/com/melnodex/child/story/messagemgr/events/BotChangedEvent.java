package com.melnodex.child.story.messagemgr.events;

import cn.wildfirechat.melnodex.Bot;

/** Posted when a chat with a bot got a new message. */
public class BotChangedEvent {
    private final Bot bot;

    public BotChangedEvent(Bot bot) {
        this.bot = bot;
    }

    public Bot getBot() {
        return bot;
    }
}
