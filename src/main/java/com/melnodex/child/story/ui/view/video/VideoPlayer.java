/*
 * Declares the playback operations a player offers: prepare, start, pause, seekTo and stop, plus
 * position, duration, video size, play state and its display View.
 */
package com.melnodex.child.story.ui.view.video;

import android.view.View;

/**
 * Function: 播放器抽象
 */

public interface VideoPlayer {

    int getCurrentPosition();
    void setVolume(int i);
    View getPlayerView();

    int getVideoWidth();

    int getVideoHeight();

    void prepare();
    
    int getDuration();

    boolean isPlaying();

    boolean isCompleted();

    void pause();

    void start();

    boolean seekTo(int progress);

    void stop();
}
