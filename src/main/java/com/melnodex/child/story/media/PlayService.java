/*
 * Hosts the app's playback controller as an Android service and routes outside events to it. A
 * broadcast receiver turns the app's own actions (play, previous, next, force next, pause toggle,
 * seek, stop, exit) and storage-removal events into MediaPlayController calls. Audio focus
 * changes, headset unplugging and phone calls pause or resume the controller. Bound clients get a
 * PlayServiceBinder for volume, mute, position and listener setup. onCreate registers the
 * receivers and builds the controller; onDestroy unregisters the action receiver, releases the
 * player and ends the whole process.
 */
package com.melnodex.child.story.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.Prefs;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.AppExitHelper;
import com.melnodex.child.story.util.AppConfig;

public class PlayService extends Service {

    private final static String TAG = "PlayService";

    private MediaPlayController playController;
    private AudioManager audioManager;

    /**
     * Upper bound for setVolume. It is read from STREAM_MUSIC in onCreate, and read again when
     * requestAudioFocus has to fetch a new AudioManager.
     */
    private int maxVolume;
    private int currentVolume;
    /**
     * Volume saved by setMute(true) and restored by setMute(false); it starts at 0.
     */
    private int savedVolume;
    private AudioFocusListener audioFocusListener;
    private MediaEvents.MediaEventListener callback;

    private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();

    /**
     * 播放服务是否在运行
     */
    public static boolean is_service_on = false;

    /**
     * Each binder is an inner instance, so every binder returned by onBind acts on this service's
     * controller and audio fields.
     */
    public class PlayServiceBinder extends Binder {

        public PlayService getService() {
            return PlayService.this;
        }

        public boolean isPlaying() {
            return playController.isPlaying();
        }

        /**
         * Ignores values outside 0..maxVolume and values equal to the current stream volume. For
         * example, with a maximum of 15, 16 is dropped and 8 is applied. Flag 0 changes the volume
         * without showing the system volume UI.
         */
        public void setVolume(int v) {
            if (v < 0 || v > maxVolume)
                return;
            if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == v)
                return;
            if (audioManager != null) {
                Logger.log("volume", "player service:" + v);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
                currentVolume = v;
            }
        }

        public void clearCallback() {
            PlayService.this.callback = null;
        }

        /**
         * Only the first listener is kept: while one is set, later calls are ignored until
         * clearCallback. clearCallback clears only the service's copy, and the controller keeps
         * the listener it was last given.
         */
        public void setCallback(MediaEvents.MediaEventListener callback) {
            if (null == PlayService.this.callback) {
                PlayService.this.callback = callback;
                PlayService.this.playController.setPlayListener(PlayService.this.callback);
            }
        }

        public void clearListener() {
            PlayService.this.playController.setDownloadListener(null);
        }

        public void setListener(MediaEvents.DownloadStateListener callback) {
            PlayService.this.playController.setDownloadListener(callback);
        }

        public int getMaxVolume() {
            return PlayService.this.maxVolume;
        }

        public int getVolume() {
            return null != audioManager ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
        }

        public int getPosition() {
            return playController.getPosition();
        }

        /**
         * Muting sets the volume to 0 after saving the old level, and isMuted only checks for
         * volume 0. Example: at 7, setMute(true) saves 7 and sets 0, and setMute(false) clears any
         * stream mute and sets 7 back. If the volume reached 0 some other way, unmuting restores
         * whatever was saved last, which starts at 0.
         */
        public void setMute(boolean mute) {
            if (audioManager == null)
                return;
            if (mute == isMuted()) {
                return;
            } else if (mute) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
        }

        public boolean isMuted() {
            return (null != audioManager && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        }
    }

    /**
     * Also drops the AudioManager reference, so the binder's volume methods treat the manager as
     * absent until requestAudioFocus fetches it again.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void abandonAudioFocus() {
        Logger.log(TAG, "Abandon audio focus");
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
            audioManager = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void requestAudioFocus() {
        Logger.log(TAG, "Request audio focus");
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusListener();
        }
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            Logger.log(TAG, "请求焦点失败. " + result);
        else
            Logger.log(TAG, "请求焦点结果. " + result);
    }

    @SuppressLint("NewApi")
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int state) {
            Logger.log(TAG, "焦点状态改变state change : " + state);
            switch (state) {
                // Ducking requests are ignored, so playback continues at its current volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Logger.log(TAG, "gain focus.");
                    if (playController != null) {
                        playController.resume();
                    }
                    break;
                // Both lasting and transient loss pause playback; any later gain calls resume.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (playController == null)
                        return;
                    playController.pause();
                    break;
                default:
                    Logger.log(TAG, "unknow audio focus change");
                    break;
            }
        }
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pausing on unplug can be turned off with the sp_headphone_pause preference, which
            // defaults to on.
            final boolean enabled = Prefs.getBoolean("sp_headphone_pause", true);
            if (!enabled) {
                return;
            }
            String action = intent.getAction();
            if (!action.equals(Intent.ACTION_HEADSET_PLUG)) {
                return;
            }
            int state = intent.getIntExtra("state", 4);
            // State 0 means unplugged, and a missing extra defaults to 4 so it is ignored. The
            // toggle is called only while playing, so here it acts as a pause.
            if (state == 0 && playController != null) {
                if (playController.isPlaying()) {
                    playController.togglePlayPause();
                }
            }
        }
    }

    private class PhoneCallListener extends PhoneStateListener {
        /**
         * Set only when this listener paused playback, so the end of a call resumes only what the
         * call interrupted, not playback the user had paused.
         */
        private boolean wasPlaying = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (playController != null && playController.isPlaying()) {
                        wasPlaying = true;
                        playController.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (wasPlaying && playController != null) {
                        playController.resume();
                        wasPlaying = false;
                    }
                    break;
            }
        }
    }

    protected BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After the service is stopped and the app killed, execution continues into the log
            // line and the checks below, and none of them match this action.
            if (action.equals("melnodex.child.story.exit")) {
                Logger.print(TAG, "网络播放 收到停止服务");
                PlayService.this.stopSelf();
                AppExitHelper.getInstance(PlayService.this).killApp(true);
            }
            Logger.print(TAG, "收到播放服务广播：" + action);
            if (action.equals(Intent.ACTION_MEDIA_REMOVED) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                notifyMediaRemoved();
                playController.resetRetries();
            } else if (action.equals("melnodex.child.story.play")) {
            	// Without a chapter list there is nothing to play, so focus is not requested
            	// either.
            	if(PlayerState.mChapterList==null||PlayerState.mChapterList.size()==0){
            		return;
            	}
                requestAudioFocus();
                playController.play();
            } else if (action.equals("melnodex.child.story.prev")) {
                Logger.log("hello", "网络 播放 服务 收到 (上一首)");
            	if(PlayerState.mChapterList==null||PlayerState.mChapterList.size()==0){
            		return;
            	}
                // At the first chapter, previous only shows a tip and leaves playback unchanged.
                if (PlayerState.mIndex == 0) {
                	ToastUtil.show(AppConfig.TIP_PLAYING_FIRST);
                	return;
                }
                playController.resetRetries();
                playController.playPrevious();
            } else if (action.equals("melnodex.child.story.next")) {
                Logger.log("hello", "网络 播放 服务 收到 (下一首)");
            	if(PlayerState.mChapterList==null||PlayerState.mChapterList.size()==0){
            		return;
            	}
                playController.resetRetries();
                playController.playNextChapter();
            } else if (action.equals("melnodex.child.story.forcenext")) {
                Logger.log("hello", "网络 播放 服务 收到 (下一首)");
                if(PlayerState.mChapterList==null||PlayerState.mChapterList.size()==0){
            		return;
            	}
                playController.resetRetries();
                playController.playNext();
            } else if (action.equals("melnodex.child.story.pause")) {
                playController.togglePlayPause();
            } else if (action.equals("melnodex.child.story.seek")) {
                // A missing pos extra gives -1 and is ignored.
                int pos = intent.getIntExtra("pos", -1);
                if (pos >= 0) {
                    playController.seekTo(pos);
                }
            } else if (action.equals("melnodex.child.story.stop")) {
                // Stop only calls resetRetries here.
                playController.resetRetries();
            }
        }
    };

    void notifyMediaRemoved() {
        if (null != callback) {
            callback.onStateChanged(false, 0, 5, 0);
        }
    }

    protected final PlayServiceBinder serviceBinder = new PlayServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.print(TAG, "onCreate()");
        is_service_on = true;
        // App actions carry no data, so their filter has no data scheme. Storage broadcasts carry
        // a file URI, and a filter matches them only when it lists the file scheme. This is why
        // one receiver is registered twice.
        IntentFilter f = new IntentFilter();
        f.addAction("melnodex.child.story.prev");
        f.addAction("melnodex.child.story.next");
        f.addAction("melnodex.child.story.play");
        f.addAction("melnodex.child.story.pause");
        f.addAction("melnodex.child.story.stop");
        f.addAction("melnodex.child.story.seek");
        f.addAction("melnodex.child.story.exit");
        f.addAction("melnodex.child.story.forcenext");
        registerReceiver(stateReceiver, f);
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addDataScheme("file");
        registerReceiver(stateReceiver, mediaFilter);
        playController = new MediaPlayController();
        // The call-state listener is attached only on Android M and later; on older versions,
        // calls do not pause playback through this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephony.listen(new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

        registerReceiver(headsetReceiver, filter);
        // The receivers registered above deliver on the main thread, which is also running
        // onCreate, so none of them runs before playController is assigned.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        is_service_on = false;
        unregisterReceiver(PlayService.this.stateReceiver);
        if (playController != null) {
            playController.releasePlayer();
        }
        stopForeground(true);
        // Killing its own process ends every component running in it, not only this service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Gives each bind a new binder rather than serviceBinder; all of them act on the same
        // service.
        return new PlayServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests need no handling of their own, because commands arrive by broadcast and
        // through the binder.
        return super.onStartCommand(intent, flags, startId);
    }
}
