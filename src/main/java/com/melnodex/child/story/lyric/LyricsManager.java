package com.melnodex.child.story.lyric;

import com.melnodex.child.story.data.CommonBean;

/** Loads the lyric of an audio item (from the local cache or the server) and keeps the last one. */
public interface LyricsManager {
    void init();

    void loadLyric(CommonBean data);

    void preload(CommonBean story);

    void setState(LyricsDefs.LoadState state);

    LyricsDefs.LoadState getState();

    Lyrics getLyrics();

    void register(LyricsDefs.Listener listener, Lyrics lyrics, boolean force);
}
