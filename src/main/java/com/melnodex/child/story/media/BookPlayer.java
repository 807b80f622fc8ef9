/*
 * Plays one audio URL at a time through a single MediaPlayer, optionally through the video-cache
 * proxy, and reports headset unplugging to a callback. play queues a task on a one-thread
 * executor. That task resets the player, chooses a data source and calls prepareAsync; onPrepared
 * then starts playback, and onError resets the player. The play task and release both lock on this
 * instance around the player. The headset receiver is registered in the constructor and removed
 * only by unregisterHeadsetReceiver, which release does not call.
 */
package com.melnodex.child.story.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.thirdparty.vidoecache.VideoCacheManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private final String TAG = "BookPlayer";
    private ExecutorService executor;
    private MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Fixed at construction. When true, play goes through the cache, and release clears the cache
     * entry for currentPath.
     */
    private boolean cacheEnabled;
    private final BookHeadsetReceiver headsetReceiver = new BookHeadsetReceiver();
    private BookPlayerCallback callback;
    /**
     * Last URL played while caching was on. deleteCache uses it and does nothing while it is
     * empty.
     */
    private String currentPath;


    public BookPlayer(final Context context) {
        this(context, false);
    }

    /**
     * Exceptions from the cache proxy are printed and swallowed, so release still finishes.
     */
    private void deleteCache() {
        if (TextUtils.isEmpty(currentPath)) {
            return;
        }
        try {
            VideoCacheManager.getProxy().r(currentPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            // No core threads, one thread at most and an unbounded queue. Tasks run one after
            // another in order, and the idle thread ends after 60 s.
            executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    /**
     * Returns false both when there is no player and when the player throws because its current
     * state does not allow the query.
     */
    public boolean isPlaying() {
        boolean flag = false;
        try {
            if (this.mediaPlayer != null) {
                flag = this.mediaPlayer.isPlaying();
            }
        } catch (Exception localIllegalStateException) {
        }
        return flag;
    }

    public void pause() {
        if (!isPlaying()) {
            return;
        }
        try {
            mediaPlayer.pause();
        } catch (Exception ex) {
        }
    }

    /**
     * With no player, the start call throws a NullPointerException that the empty catch swallows,
     * so the call does nothing.
     */
    public void togglePlayPause() {
        try {
            if (isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    public void play(final String url) {
        // After release the executor is shut down but still held, so later calls return here
        // instead of creating a new executor.
        if (getExecutor().isShutdown()) {
            return;
        }
        // Tasks run in submission order on the single worker. When calls come quickly, each task
        // resets the player, and the last URL submitted is the one left preparing.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BookPlayer.this) {
                    try {
                        if (mediaPlayer == null) {
                            return;
                        }
                        // reset returns the player to the idle state, which setDataSource requires
                        // even when an earlier item is playing or preparing.
                        mediaPlayer.reset();
                        if (cacheEnabled) {
                            HttpProxyCacheServer proxy = VideoCacheManager.getProxy();
                            currentPath = url;
                            File cacheFile = new File(StoragePaths.getDir(StoragePaths.DIR_MEDIA_CACHE) + VideoCacheManager.sFileNameGenerator.generate(url));
                            String playUrl;
                            // A fully cached file in the media cache is played from disk. Otherwise the
                            // local proxy streams the URL and fills the cache.
                            if (cacheFile.exists()) {
                                playUrl = cacheFile.getPath();
                            } else {
                                playUrl = proxy.getProxyUrl(url);
                            }
                            Logger.d("TAG", "播放的是：" + playUrl);
                            Uri proxyUri = Uri.parse(playUrl);
                            mediaPlayer.setDataSource(context, proxyUri);
                            mediaPlayer.prepareAsync();
                        } else {
                            // Without caching, the URL is passed to the player directly and no
                            // currentPath is recorded.
                            mediaPlayer.setDataSource(url);
                            mediaPlayer.prepareAsync();
                        }
                    } catch (Exception e) {
                        Logger.d("BookPlayer", "play failed: " + e);
                    }
                }

            }
        });
    }

    public void release() {
        // The player is released and nulled under the lock the play task holds, so a task still
        // pending returns at its null check.
        synchronized (this) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (executor != null) {
            try {
                executor.shutdown();
                // A running play task gets only 10 ms to finish; after that shutdownNow interrupts
                // it and drops queued tasks.
                if (!executor.awaitTermination(10, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
            } catch (Exception e) {
                Logger.d("BookPlayer", "mExecutorService.shutdown() failed" + e);
            }
        }
        if (cacheEnabled) {
            deleteCache();
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer player, final int what, final int extra) {
        Logger.d("BookPlayer", "onError: " + what + "," + extra);
        player.reset();
        return true;
    }

    public BookPlayer(Context context, boolean cacheEnabled) {
        super();
        this.cacheEnabled = cacheEnabled;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(BookPlayer.this);
        mediaPlayer.setOnErrorListener(this);
        this.context = context;
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    public void setCallback(BookPlayerCallback bookPlayerCallback) {
        callback = bookPlayerCallback;
    }

    /**
     * Playback starts as soon as the asynchronous prepare finishes, so play needs no separate
     * start call.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    public void unregisterHeadsetReceiver() {
        // Undoes the constructor's registration, using the context that was passed to the
        // constructor.
        context.unregisterReceiver(headsetReceiver);
    }

    private class BookHeadsetReceiver extends BroadcastReceiver {
        // 注册时会立即收到一次耳机状态的粘性广播，忽略这一次
        public boolean skipInitialEvent = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(Intent.ACTION_HEADSET_PLUG)) {
                return;
            }
            if (skipInitialEvent) {
                skipInitialEvent = false;
                return;
            }
            // A missing state extra defaults to 4 rather than 0, so only an explicit 0 (unplugged)
            // reaches the callback.
            int state = intent.getIntExtra("state", 4);
            if ((state == 0) && callback != null) {
                callback.onHeadsetUnplugged();
            }
        }
    }

    /**
     * This class calls only onHeadsetUnplugged; onPlay is not invoked anywhere here.
     */
    public interface BookPlayerCallback {
        void onPlay();

        void onHeadsetUnplugged();
    }
}
