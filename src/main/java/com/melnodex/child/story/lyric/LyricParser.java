package com.melnodex.child.story.lyric;

/** Turns lyric text into timed lines; null when the text holds no timed line. */
public interface LyricParser {
    Lyrics parse(String text);
}
