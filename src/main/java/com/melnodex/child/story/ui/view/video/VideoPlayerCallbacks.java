/*
 * Extends VideoPlayer with mute control and play-start, play-end and stop hooks.
 */
package com.melnodex.child.story.ui.view.video;

/**
 * 播放器回调接口
 */

public interface VideoPlayerCallbacks extends VideoPlayer {
    void setMuted(boolean b);

    void onPlayStart();

    void onPlayEnd();

    void onStop();

}
