/*
 * Runs one chapter on an Android MediaPlayer and keeps its own lifecycle code in state, next to
 * the player's. prepare(path) frees any earlier player, builds a new one, prepares it
 * synchronously and starts it. Queries fall back to 0 or false when there is no player, after an
 * error, or when the player throws IllegalStateException. On completion the subclass's isRealEnd
 * decides whether the chapter really ended, and completion and errors are passed on to the
 * registered listeners.
 */
package com.melnodex.child.story.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

/** One chapter on an Android MediaPlayer: prepare(path) loads and starts it; state and position come from the player. */
public abstract class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface CompletionListener {
        void onCompletion(AudioPlayer player);
    }

    public interface ErrorListener {
        boolean onError(AudioPlayer player, int what, int extra);
    }

    /**
     * Lifecycle codes held in state. COMPLETED means the player stopped by itself; isCompleted
     * also needs reachedEnd.
     */
    protected static final int IDLE = 0, STARTED = 1, PAUSED = 2, COMPLETED = 3, STOPPED = 4, ERROR = 5;

    protected MediaPlayer mediaPlayer;
    /**
     * volatile so that writes made under the lock are seen by unsynchronized readers such as
     * isPlaying, getCurrentPosition and the player callbacks.
     */
    protected volatile int state = IDLE;
    /**
     * Set only in onCompletion from isRealEnd, and cleared by prepare. A stop before the real end
     * leaves state COMPLETED but isCompleted false.
     */
    private boolean reachedEnd;
    private CompletionListener completionListener;
    private ErrorListener errorListener;

    /** Loads path and starts playing; false when the source cannot be prepared. */
    public synchronized boolean prepare(String path) {
        // Frees the previous player and resets state to IDLE first, so two players never exist at
        // once.
        release();
        reachedEnd = false;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            setSource(mediaPlayer, path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            state = STARTED;
            return true;
        } catch (Exception e) {
            // The half-built player is released and nulled, so the getters return 0 and hasError
            // is true until the next prepare.
            state = ERROR;
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            return false;
        }
    }

    /** Sets the data source for path. */
    protected void setSource(MediaPlayer player, String path) throws Exception {
        player.setDataSource(path);
    }

    /** Whether a completion reported by the player is the real end of the chapter. */
    protected abstract boolean isRealEnd(int position, int duration);

    @Override
    public void onCompletion(MediaPlayer mp) {
        int duration = getDuration();
        // The position is read before state becomes COMPLETED, because the getters return 0 only
        // for ERROR. Example with StreamingPlayer: isRealEnd(250000, 300000) gives 250000 >=
        // 299000, which is false.
        reachedEnd = isRealEnd(getCurrentPosition(), duration);
        state = COMPLETED;
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = ERROR;
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion. With no listener, true is returned.
        return errorListener == null || errorListener.onError(this, what, extra);
    }

    public boolean isPlaying() {
        try {
            // Null and state are checked before the player is asked, and an IllegalStateException
            // counts as not playing.
            return mediaPlayer != null && state == STARTED && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isPaused() {
        return mediaPlayer != null && state == PAUSED;
    }

    public boolean isCompleted() {
        return state == COMPLETED && reachedEnd;
    }

    public boolean hasError() {
        return state == ERROR;
    }

    public boolean canSeek() {
        // A duration of 0 or less, which the getters return when the duration is unknown or on
        // error, blocks seeking.
        return mediaPlayer != null && (state == STARTED || state == PAUSED || state == COMPLETED) && getDuration() > 0;
    }

    public int getCurrentPosition() {
        try {
            return mediaPlayer == null || state == ERROR ? 0 : mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getDuration() {
        try {
            return mediaPlayer == null || state == ERROR ? 0 : mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void seekTo(int msec) {
        if (!canSeek()) {
            return;
        }
        // After completion the player is restarted before seeking, so the seek lands in a running
        // player and state goes back to STARTED.
        if (state == COMPLETED) {
            state = STARTED;
            mediaPlayer.start();
        }
        mediaPlayer.seekTo(msec);
    }

    public synchronized void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            state = PAUSED;
        }
    }

    public synchronized void resume() {
        if (isPaused()) {
            mediaPlayer.start();
            state = STARTED;
        }
    }

    public synchronized void stop() {
        // Only a playable state is stopped. If MediaPlayer.stop throws, the exception is ignored
        // and state still becomes STOPPED.
        if (mediaPlayer != null && (state == STARTED || state == PAUSED || state == COMPLETED)) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            state = STOPPED;
        }
    }

    public synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Set even when no player existed, so release always leaves the object IDLE.
        state = IDLE;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }
}
