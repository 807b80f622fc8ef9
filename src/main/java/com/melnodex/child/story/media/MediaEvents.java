package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/** Listener types of the audio player: the controller's raw events and the UI-level events derived from them. */
public class MediaEvents {

    /** Every method has an empty default, so a listener overrides only what it needs. */
    public interface MediaEventListener {
        // Raw events sent by MediaPlayController.
        default void onPlayState(boolean paused) {}
        default void onError(boolean isPlayList, int rid, int what, int extra) {}
        default void onDownloaded(boolean isPlayList, long length) {}
        default void onBuffering(boolean start) {}
        default void onPosition(boolean isPlayList, long position) {}
        default void onFileLength(boolean isPlayList, long length) {}
        default void onDuration(boolean isPlayList, long duration) {}
        default void onStop(boolean isPlayList, CommonBean chapter, int position) {}
        default void onChapterChanged(boolean isPlayList, CommonBean chapter) {}
        default void onStateChanged(boolean isPlayList, int rid, int state, int extra) {}

        // UI events sent by PlayerController2.
        default void onTrackChanged(boolean isPlayList, CommonBean bean) {}
        default void onTrackSwitched(boolean isPlayList, CommonBean bean, long duration) {}
        default void onPlayItemChanged(boolean isAutoPlay, CommonBean playItem) {}
        default void onPlayChanged(boolean isPlayList, CommonBean bean) {}
        default void onPlayStart(CommonBean playBean, long mediaDur, long lastPlayPos, long mediaPlayCnt, long total,
                                 boolean isAutoPlay, boolean isAdvPlay) {}
        default void onPlayInfoLoaded(boolean isPlayList, long duration) {}
        default void onPlayReset() {}
        default void onPrepared(boolean isPlayList) {}
        default void onBufferUpdate(boolean isPlayList, long bufferLength) {}
        default void onTotalLengthChanged(boolean isPlayList, long totalLength) {}
        default void onProgress(boolean isPlayList, long position) {}
        default void onPlayProgress(CommonBean item, long position, long duration, long bufferPercent, long total,
                                    boolean isPlaying, boolean isPause) {}
        default void onPauseChanged(boolean isPause) {}
        default void onPlayStateChanged(boolean isPlaying, CommonBean bean) {}
        default void onMediaUpdate(boolean isPlaying, CommonBean bean) {}
    }

    /** Buffering of the chapter being downloaded. */
    public interface DownloadStateListener {
        void onBufferStart();

        void onBufferDone();
    }

    /** Player state changes (state codes as in PlayerState). */
    public interface StateListener {
        void onStateChanged(int state);
    }
}
