package com.melnodex.child.story.messagemgr.events;

/** User video events. */
public class UserVideoEvents {

    public static class PlayUserVideoEvent {
    }
}
