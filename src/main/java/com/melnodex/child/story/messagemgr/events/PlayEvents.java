package com.melnodex.child.story.messagemgr.events;

/** Playback events. */
public class PlayEvents {

    public static class StartPlayEvent {
    }
}
