package com.melnodex.child.story.media;

/** Plays a complete file on disk: every completion is the end of the chapter. */
public class LocalFilePlayer extends AudioPlayer {

    public LocalFilePlayer() {
    }

    @Override
    protected boolean isRealEnd(int position, int duration) {
        return true;
    }
}
