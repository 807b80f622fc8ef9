package com.melnodex.child.story.media;

/**
 * Plays a file that may still be downloading: the player can stop at the end of the bytes on disk,
 * so a completion counts as the real end only within 1 s of the duration.
 */
public class StreamingPlayer extends AudioPlayer {

    public StreamingPlayer() {
    }

    @Override
    protected boolean isRealEnd(int position, int duration) {
        return duration <= 0 || position >= duration - 1000;
    }
}
