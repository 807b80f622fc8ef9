/*
 * Callback contract for a tab page that reports playback progress to one registered listener and
 * reacts to tab selection changes, each identified by its integer position.
 */
package com.melnodex.child.story.ui.frg;

public interface PlaybackListener {
    // 播放进度改变事件
    void setOnProgressListener(ProgressListener progressListener);
    interface ProgressListener {

        /**
         * The first argument is the PlaybackListener that reported the progress, so a single
         * ProgressListener can serve several pages.
         */
        void onPositionChanged(PlaybackListener playbackListener, int position,
                               int bufferedPosition, int duration,
                               int state);

    }
    /**
     * tab选中事件
     */
    void onTabSelected(int position);

    void onTabUnselected(int position);

    void onTabReselected(int position);

    void onTabChanged(int newPosition);



}
