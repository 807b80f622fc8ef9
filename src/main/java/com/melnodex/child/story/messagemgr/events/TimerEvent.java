/*
 * Sleep-timer message counted in pieces rather than minutes; it uses TimerEvents.MediaType2, so
 * piece and minute timers share one media enum.
 */
package com.melnodex.child.story.messagemgr.events;

/** Sleep timer by pieces: stop after nums pieces (0 = off). */
public class TimerEvent {
    private final int nums;
    private final TimerEvents.MediaType2 mediaType;

    public TimerEvent(int nums, TimerEvents.MediaType2 mediaType) {
        this.nums = nums;
        this.mediaType = mediaType;
    }

    public int getNums() {
        return nums;
    }

    public TimerEvents.MediaType2 getMediaType() {
        return mediaType;
    }
}
