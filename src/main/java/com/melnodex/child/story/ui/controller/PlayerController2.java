package com.melnodex.child.story.ui.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.MediaEvents;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageKeys;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import observer.PlayerStateListener;

/**
 * Front end of the audio player: binds PlayService, sends it the control broadcasts and hands the
 * controller's events, on the main thread, to the registered listeners (raw and UI events).
 */
public class PlayerController2 implements ServiceConnection {
    private static PlayerController2 instance;

    private Context context;
    private PlayService.PlayServiceBinder binder;
    private boolean binding;
    private boolean pendingPlay;
    private boolean autoPlay;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MediaEvents.MediaEventListener> listeners = new CopyOnWriteArrayList<>();

    private CommonBean current;
    private boolean paused = true;
    private long duration;
    private long position;
    private long fileLength;
    private long downloaded;

    private PlayerController2(Context context) {
        this.context = context;
    }

    public static synchronized PlayerController2 getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerController2(context == null ? App.getInstance() : context.getApplicationContext());
        } else if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public static PlayerController2 getInstance() {
        return getInstance(null);
    }

    public static PlayerController2 with(Context context) {
        return getInstance(context);
    }

    /** Starts and binds PlayService (once). */
    public void init() {
        if (binder != null || binding || context == null) {
            return;
        }
        binding = true;
        Intent intent = new Intent(context, PlayService.class);
        context.startService(intent);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void initViews() {
        init();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Binds again if needed and tells the listeners the current state. */
    public void resume() {
        init();
        for (MediaEvents.MediaEventListener l : listeners) {
            if (current != null) {
                l.onTrackChanged(false, current);
            }
            l.onPauseChanged(!isPlaying());
        }
    }

    /** Unbinds; with stop, playback stops first. */
    public void release(boolean stop) {
        if (stop) {
            send("melnodex.child.story.stop");
        }
        if (binder != null || binding) {
            if (binder != null) {
                binder.clearCallback();
                binder.clearListener();
            }
            binder = null;
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException ignored) {
            }
        }
        binding = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binding = false;
        if (!(service instanceof PlayService.PlayServiceBinder)) {
            return;
        }
        binder = (PlayService.PlayServiceBinder) service;
        binder.clearCallback();
        binder.setCallback(hub);
        if (pendingPlay || autoPlay && PlayerState.mChapterList != null && !PlayerState.mChapterList.isEmpty()) {
            pendingPlay = false;
            autoPlay = false;
            send("melnodex.child.story.play");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
        binding = false;
    }

    public void addListener(MediaEvents.MediaEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MediaEvents.MediaEventListener listener) {
        listeners.remove(listener);
    }

    /** Plays PlayerState's list at its index; waits for the service when it is not running yet. */
    public void play() {
        if (PlayService.is_service_on) {
            send("melnodex.child.story.play");
        } else {
            pendingPlay = true;
            init();
        }
    }

    public boolean isPlaying() {
        return binder != null && binder.isPlaying();
    }

    /** Pauses when playing, resumes when paused. */
    public void playPause() {
        send("melnodex.child.story.pause");
    }

    public void togglePlay() {
        if (binder == null && PlayerState.mChapterList != null && !PlayerState.mChapterList.isEmpty()) {
            play();
        } else {
            playPause();
        }
    }

    public void pause() {
        if (isPlaying()) {
            playPause();
        }
    }

    public void playNext() {
        send("melnodex.child.story.forcenext");
    }

    public void playPrevious() {
        send("melnodex.child.story.prev");
    }

    /** Sets the stop-after count (0 = none) and the play mode (0 list loop, 1 single), then tells the play observers. */
    public void setPlayMode(int stopCount, int mode) {
        PlayerState.mPlayMode = mode;
        if (stopCount > 0) {
            PlaybackController.getInstance().setStopCount(true, stopCount);
        } else {
            PlaybackController.getInstance().clearStopCount();
        }
        MessageCenter.getInstance().notifyObservers(MessageKeys.OBSERVER_PLAY, new MessageCenter.MessageObserver<PlayerStateListener>() {
            @Override
            public void call() {
                observer.onPlayStateChanged(true);
            }
        });
    }

    public CommonBean getCurrent() {
        return current;
    }

    private void send(String action) {
        Context c = PlayerState.mActivity != null ? PlayerState.mActivity : context;
        if (c != null) {
            c.sendBroadcast(new Intent(action));
        }
    }

    private void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Receives MediaPlayController's events and forwards them with their UI forms. */
    private final MediaEvents.MediaEventListener hub = new MediaEvents.MediaEventListener() {
        @Override
        public void onChapterChanged(final boolean b, final CommonBean chapter) {
            post(() -> {
                current = chapter;
                duration = position = fileLength = downloaded = 0;
                for (MediaEvents.MediaEventListener l : listeners) {
                    l.onChapterChanged(b, chapter);
                    l.onPlayReset();
                    l.onTrackChanged(b, chapter);
                    l.onTrackSwitched(b, chapter, 0);
                    l.onPlayItemChanged(true, chapter);
                    l.onPlayChanged(b, chapter);
                    l.onPlayStateChanged(true, chapter);
                    l.onMediaUpdate(true, chapter);
                }
            });
        }

        @Override
        public void onPlayState(final boolean isPaused) {
            post(() -> {
                paused = isPaused;
                if (!isPaused && PlaybackController.getInstance().consumeStop()) {
                    pause();
                    return;
                }
                for (MediaEvents.MediaEventListener l : listeners) {
                    l.onPlayState(isPaused);
                    l.onPauseChanged(isPaused);
                    l.onPlayStateChanged(!isPaused, current);
                    l.onMediaUpdate(!isPaused, current);
                }
            });
        }

        @Override
        public void onDuration(final boolean b, final long d) {
            post(() -> {
                duration = d;
                for (MediaEvents.MediaEventListener l : listeners) {
                    l.onDuration(b, d);
                    l.onPlayInfoLoaded(b, d);
                    l.onPrepared(b);
                    if (current != null) {
                        l.onPlayStart(current, d, position, 0, fileLength, !paused, false);
                    }
                }
            });
        }

        @Override
        public void onPosition(final boolean b, final long pos) {
            post(() -> {
                position = pos;
                long percent = fileLength > 0 ? downloaded * 100 / fileLength : 0;
                for (MediaEvents.MediaEventListener l : listeners) {
                    l.onPosition(b, pos);
                    l.onProgress(b, pos);
                    l.onPlayProgress(current, pos, duration, percent, fileLength, !paused, paused);
                }
            });
        }

        @Override
        public void onFileLength(final boolean b, final long len) {
            post(() -> {
                fileLength = len;
                for (MediaEvents.MediaEventListener l : listeners) {
                    l.onFileLength(b, len);
                    l.onTotalLengthChanged(b, len);
                }
            });
        }

        @Override
        public void onDownloaded(final boolean b, final long len) {
            post(() -> {
                downloaded = len;
                for (MediaEvents.MediaEventListener l : listeners) {
                    l.onDownloaded(b, len);
                    l.onBufferUpdate(b, len);
                }
            });
        }

        @Override
        public void onBuffering(final boolean start) {
            post(() -> {
                for (MediaEvents.MediaEventListener l : listeners) {
                    l.onBuffering(start);
                }
            });
        }

        @Override
        public void onError(final boolean b, final int rid, final int what, final int extra) {
            post(() -> {
                for (MediaEvents.MediaEventListener l : listeners) {
                    l.onError(b, rid, what, extra);
                }
            });
        }

        @Override
        public void onStop(final boolean b, final CommonBean chapter, final int pos) {
            post(() -> {
                for (MediaEvents.MediaEventListener l : listeners) {
                    l.onStop(b, chapter, pos);
                }
            });
        }

        @Override
        public void onStateChanged(final boolean b, final int rid, final int state, final int extra) {
            post(() -> {
                for (MediaEvents.MediaEventListener l : listeners) {
                    l.onStateChanged(b, rid, state, extra);
                }
            });
        }
    };
}
