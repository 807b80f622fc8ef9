package com.melnodex.child.story.lyric;

/** Types shared by the lyric classes. */
public class LyricsDefs {

    public enum LoadState {
        INITIALIZATION,
        SEARCHING,
        SUCCESS,
        FAIL
    }

    /** Told when the lyric of the current item is loaded or fails. */
    public interface Listener {
        void onLyricsStateChanged(LoadState state, Lyrics lyrics);
    }
}
