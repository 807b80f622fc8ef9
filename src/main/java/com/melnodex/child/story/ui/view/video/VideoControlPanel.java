/*
 * Declares the controller behind the video player's control panel: play state, play and replay
 * clicks, episode navigation, control visibility, swipe seeking, and creating a VideoPlugin for a
 * given VideoPlayer and ResType.
 */
package com.melnodex.child.story.ui.view.video;

import android.view.View;

import com.melnodex.child.story.data.ResType;

/**
 * Function: 视频播放器控制面板 Controller, 播放暂停，progressbar展示等等
 */

public interface VideoControlPanel {

    void setPlayerState(int state);

    void onPlayClick();

    void onPlaySelected(int id, boolean mark);

    void hideControls();

    boolean isControlsShowing();

    void onBackPressed();

    void nextEpisode();

    void next();

    int getPlayerState();

    void onReplay();

    VideoPlugin createPlugin(VideoPlayer player, ResType resType);

    void onSwipeProgress(boolean b, boolean increase, float currentProgress, View seekBar);
}
