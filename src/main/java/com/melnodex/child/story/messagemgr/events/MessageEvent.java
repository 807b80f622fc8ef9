package com.melnodex.child.story.messagemgr.events;

/** A plain message with a type code (e.g. 101/102 download dialog shown/dismissed). */
public class MessageEvent {
    private final int type;

    public MessageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
