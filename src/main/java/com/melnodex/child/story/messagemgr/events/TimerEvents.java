/*
 * Sleep-timer messages by minutes: MediaType2 tells audio from video, TimerMinutesEvent carries
 * the minutes together with that type, and TimerStopEvent is an empty marker.
 */
package com.melnodex.child.story.messagemgr.events;

/** Sleep timer by minutes. */
public class TimerEvents {

    public enum MediaType2 {
        audio, video
    }

    public static class TimerMinutesEvent {
        private final int minutes;
        private final MediaType2 mediaType;

        public TimerMinutesEvent(int minutes, MediaType2 mediaType) {
            this.minutes = minutes;
            this.mediaType = mediaType;
        }

        public int getMinutes() {
            return minutes;
        }

        public MediaType2 getMediaType() {
            return mediaType;
        }
    }

    public static class TimerStopEvent {
    }
}
