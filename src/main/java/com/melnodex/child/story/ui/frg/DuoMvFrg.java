/*
 * Plays MediaManager's current item in a MediaPlayer that draws on a SurfaceView it builds in
 * code, and answers the video panel's player calls. playCurrent() discards any previous player,
 * builds a new one on the local file or the url, and prepares it asynchronously; onPrepared then
 * seeks to the panel's position and starts unless the host has paused it. The prepared flag is
 * what lets the getters and controls touch the player, so before preparation and after release
 * they return 0 or false or do nothing. onStop() is shared between the lifecycle and direct calls,
 * which the started flag tells apart.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.view.video.VideoControlPanel;
import com.melnodex.child.story.ui.view.video.VideoPlayerCallbacks;
import com.melnodex.child.story.ui.view.video.VideoPlayerView;
import com.melnodex.child.story.ui.view.video.VideoPlugin;

import java.io.File;

/**
 * The video player fragment: a MediaPlayer on a SurfaceView playing MediaManager's current item.
 * As VideoPlayFrg calls it: onStop() plays the current item from the start (at the panel's pending
 * position), onPlayStart() pauses while the page is paused and onPlayEnd() resumes after it.
 */
public class DuoMvFrg extends BaseFragment implements VideoPlayerCallbacks, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Set only through newInstance; it supplies the plugin and the position to resume at, and may
     * be null, in which case playback starts at 0.
     */
    protected VideoControlPanel panel;
    private MediaPlayer player;
    private VideoPlugin plugin;
    private SurfaceView surfaceView;
    /**
     * True from onPrepared until release(); every player getter and control checks it first.
     */
    private boolean prepared;
    private boolean completed;
    /**
     * Set by onPlayStart and cleared by onPlayEnd or a new playCurrent(); while it is set,
     * onPrepared prepares the item without starting it.
     */
    private boolean pausedByHost;
    /**
     * True between onStart and a lifecycle stop, so onStop() can tell a framework stop from a
     * direct call.
     */
    private boolean started;

    public static DuoMvFrg newInstance(VideoControlPanel panel) {
        DuoMvFrg frg = new DuoMvFrg();
        frg.panel = panel;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getHostActivity());
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(getHostActivity());
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (panel != null) {
            // Without a panel there is no plugin, so onError has no spinner to hide.
            plugin = panel.createPlugin(this, ResType.Melnodex);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    /** Lifecycle stop pauses; a call from VideoPlayFrg plays the current item from the start. */
    @Override
    public void onStop() {
        // Counts as a lifecycle stop only when the fragment was started and its lifecycle is no
        // longer at STARTED; any other call, such as one while the page is shown, falls through to
        // playCurrent().
        if (started && !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            super.onStop();
            started = false;
            pause();
            return;
        }
        playCurrent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /** Source of bean: its downloaded file when present, else its url. */
    protected String getSourceUrl(CommonBean bean) {
        // A download that has since been deleted falls back to the url.
        if (!TextUtils.isEmpty(bean.localPath) && new File(bean.localPath).exists()) {
            return bean.localPath;
        }
        return bean.getUrl();
    }

    private void playCurrent() {
        CommonBean bean = MediaManager.getInstance().getCurrentBean();
        // && binds tighter than ||, so this returns when there is no bean or when both url and
        // localPath are empty; a bean with only a local path still plays.
        if (bean == null || TextUtils.isEmpty(bean.getUrl()) && TextUtils.isEmpty(bean.localPath)) {
            return;
        }
        // The old player is released and the flags are reset, so a previous item's completed or
        // host pause does not carry over.
        release();
        prepared = completed = pausedByHost = false;
        try {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            // The display is attached here only if the surface already exists and is valid;
            // otherwise surfaceCreated attaches it later.
            if (surfaceView != null && surfaceView.getHolder().getSurface() != null
                    && surfaceView.getHolder().getSurface().isValid()) {
                player.setDisplay(surfaceView.getHolder());
            }
            player.setDataSource(getSourceUrl(bean));
            player.prepareAsync();
        } catch (Exception e) {
            // Any failure while setting up, such as a bad data source, takes the same path as a
            // player error: release and hide the spinner.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The panel's state is used as a position; for example 0 plays from the start and 15000
        // seeks to 15000 ms first.
        int pos = panel == null ? 0 : panel.getPlayerState();
        if (pos > 0) {
            mp.seekTo(pos);
        }
        // If the host paused while preparing, the item stays prepared but idle until onPlayEnd
        // calls start().
        if (!pausedByHost) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        // completed stays true until start() plays again.
        VideoPlayerView.onItemCompleted(getHostActivity(), panel);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // release() clears prepared, so the getters report 0 from now on.
        release();
        // The spinner goes; a failed item is neither counted nor replayed.
        if (plugin != null) {
            plugin.hideLoading();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /** The sound goes on without a surface (audio mode). */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    public void setMuted(boolean b) {
        if (player != null) {
            // Unmuting sets full volume and does not bring back a level set earlier through
            // setVolume.
            player.setVolume(b ? 0f : 1f, b ? 0f : 1f);
        }
    }

    @Override
    public void onPlayStart() {
        // The flag is set even when nothing is playing yet, so a player still preparing will not
        // start.
        pausedByHost = true;
        pause();
    }

    @Override
    public void onPlayEnd() {
        // Only a pause made by onPlayStart is undone; a pause() from the panel stays.
        if (pausedByHost) {
            pausedByHost = false;
            start();
        }
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void setVolume(int i) {
        if (player != null) {
            // Clamped to 0..100 and scaled to 0..1: 50 gives 0.5, 150 gives 1.0 and -5 gives 0.
            float v = Math.max(0, Math.min(100, i)) / 100f;
            player.setVolume(v, v);
        }
    }

    @Override
    public View getPlayerView() {
        return surfaceView;
    }

    @Override
    public int getVideoWidth() {
        return prepared ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? player.getVideoHeight() : 0;
    }

    @Override
    public void prepare() {
        // Always starts the current item again from a new player.
        playCurrent();
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void start() {
        if (prepared && !player.isPlaying()) {
            // Starting again clears completed, so a replay after the end is no longer reported as
            // completed.
            completed = false;
            player.start();
        }
    }

    @Override
    public boolean seekTo(int progress) {
        if (!prepared) {
            // Seeking before preparation is refused and reported as false.
            return false;
        }
        player.seekTo(progress);
        return true;
    }

    @Override
    public void stop() {
        if (prepared) {
            // MediaPlayer.stop() is called only on a prepared player; the player is released
            // either way.
            player.stop();
        }
        release();
    }
}
