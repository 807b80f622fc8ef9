/*
 * Plays chat replies aloud, either by streaming a URL through MediaPlayer or by synthesizing text
 * with the SpeechEngine TTS SDK. The constructor creates and configures the engine with the bot's
 * pitch, volume and speed, then opens a connection early. speak() cleans and splits text into
 * segments, starts the first and keeps the rest in pendingSegments. Engine callbacks arrive in
 * onSpeechMessage, and a stop callback whose payload matches the stored play-end payload starts
 * the next segment on the UI thread. An audio focus listener pauses the engine when focus is lost
 * and may resume it when focus returns; release() destroys the engine and frees the player.
 */
package com.melnodex.child.games.babysong.ui.nchat;

import android.app.Activity;
import android.app.Service;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import cn.wildfirechat.melnodex.Bot;

import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.speech.speechengine.SpeechEngineGenerator;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Registered as the engine's listener only after initEngine succeeds, so its callbacks drive the
 * flags and the segment queue below.
 */
public class TtsSpeechPlayer implements SpeechEngine.SpeechListener {
    private static final String TAG = "TtsNormalUtils";
    /**
     * Payload of the last callback of type 1402; onEngineStopped compares it with the stop payload
     * and clears it afterwards.
     */
    private String playEndText;
    private SpeechEngine speechEngine = null;

    /**
     * engineConnected is set by a successful early connect and cleared on stop; engineReady is set
     * only by the start callback and cleared on stop; paused tracks whether a pause directive
     * returned 0.
     */
    private boolean engineConnected = false;
    private boolean engineReady = false;
    private boolean paused = false;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = null;
    private AudioManager audioManager = null;
    /**
     * Set on transient focus loss to whether the engine had started, and cleared by the next focus
     * gain, so one loss allows at most one resume.
     */
    private boolean playAllowed = true;
    private boolean hasAudioFocus = false;
    private MediaPlayer mediaPlayer = null;
    /**
     * Segments still waiting to be synthesized; index 0 is the next one, and speak() clears the
     * list before refilling it.
     */
    private ArrayList<String> pendingSegments = new ArrayList<>();
    private Activity activity;
    private Bot bot;
    public TtsSpeechPlayer(Bot bot, Activity activity) {
        this.bot = bot;
        this.activity = activity;
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        AppLog.info(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN, " + playAllowed);
                        // Resumes what a transient loss paused while the engine was playing.
                        if (playAllowed) {
                            playAllowed = false;
                            if (paused && speechEngine != null && speechEngine.sendDirective(1501, "") == 0) {
                                paused = false;
                            }
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        AppLog.info(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
                        playAllowed = false;
                        pausePlayback();
                        // Focus is not abandoned here; the next startSegment requests it again.
                        hasAudioFocus = false;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        AppLog.info(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                        playAllowed = engineReady;
                        pausePlayback();
                        break;
                }
            }
        };
        // initEngineIfNeeded runs before preconnect so the engine object exists when the connect
        // directive is sent; preconnect still runs if initEngine returned early, because the
        // engine was already created.
        audioManager = (AudioManager) App.getInstance().getApplicationContext().getSystemService(Service.AUDIO_SERVICE);
        initEngineIfNeeded();
        preconnect();
    }

    private void requestAudioFocus() {
        // Stream-based request for full gain on the music stream; any status other than failed or
        // granted leaves hasAudioFocus unchanged.
        int status = audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );

        if (status == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            hasAudioFocus = false;
        } else if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = true;
        }
    }

    private void configureEngine() {
        // These options are read when initEngine runs, so they must be set before it; pitch,
        // volume and speed are taken from the bot once, at construction.
        speechEngine.setOptionString("engine_name", "tts");
        speechEngine.setOptionInt("tts_work_mode", 1024);
        speechEngine.setOptionString("log_level", "DEBUG");
        speechEngine.setOptionString("uid", AppInfo2.ANDROID_ID);

        final String appId = "YOUR_APP_ID";
        final String accessToken = "YOUR_ACCESS_TOKEN";

        speechEngine.setOptionString("appid", appId);
        speechEngine.setOptionString("token", "Bearer;" + accessToken);
        speechEngine.setOptionString("tts_address", "wss://openspeech.bytedance.com");
        speechEngine.setOptionString("tts_uri", "/api/v1/tts/ws_binary");
        speechEngine.setOptionString("tts_cluster", "volcano_tts");
        speechEngine.setOptionInt("tts_compression_rate", 10);

        speechEngine.setOptionDouble("tts_pitch_ratio", bot.getCompatPitch());
        speechEngine.setOptionDouble("tts_volume_ratio", bot.getCompatVolume());
        speechEngine.setOptionDouble("tts_speed_ratio", bot.getCompatSpeed());
    }

    private void configureSynthesis(String ttsText) {
        // Set for each segment just before the start directive, so each segment uses the bot's
        // current voice id while pitch and speed keep their init values.
        speechEngine.setOptionString("tts_scenario", "normal");
        speechEngine.setOptionString("tts_text", ttsText);
        Log.i("id1", bot.getCompatId());
        speechEngine.setOptionString("tts_voice_type_online", bot.getCompatId());
    }

    private void preconnect() {
        if (engineConnected) {
            AppLog.trace(TAG, "Connection is created.");
            return;
        }

        AppLog.trace(TAG, "触发提前建连");
        // A return code of 0 counts as connected; any other value is only logged and leaves
        // engineConnected false.
        int tmp = speechEngine.sendDirective(1700, "");

        if (tmp != 0) {
            AppLog.debug(TAG, "在线合成提前建连失败: " + tmp);
        } else {
            String message = "在线合成提前建连成功 " + tmp;
            AppLog.debug(TAG, message);
            onPreconnected(message);
        }
    }

    private void onPreconnected(String message) {
        AppLog.debug(TAG, "在线合成提前建连成功: " + message);
        engineConnected = true;
    }

    private void initEngineIfNeeded() {
        if (!engineReady) {
            initEngine();
        }
    }

    /**
     * Does nothing for empty text or after release() has nulled the engine; without audio focus
     * the segment is skipped.
     */
    private void startSegment(String text) {
        if (!TextUtils.isEmpty(text) && speechEngine != null) {
            AppLog.debug(TAG, "开始播放:" + text);
            AppLog.info(TAG, "Start engine, current status: " + engineReady);

            requestAudioFocus();
            if (!hasAudioFocus) {
                AppLog.warn(TAG, "Acquire audio focus failed, can't play audio");
                return;
            }

            int rc = 0;

            AppLog.trace(TAG, "关闭引擎（同步）");
            // The directive sent here is logged as a synchronous stop and must succeed before new
            // options are set; paused is reset because a stopped engine has nothing to resume.
            rc = speechEngine.sendDirective(2001, "");
            paused = false;

            if (rc != 0) {
                AppLog.debug(TAG, "send directive syncstop failed, " + rc);
                return;
            }

            configureSynthesis(text);

            AppLog.trace(TAG, "启动引擎");
            rc = speechEngine.sendDirective(1000, "");
            // The analytics event is logged before the start result is checked, so failed starts
            // are counted too.
            UmengShareHelper.logEventWithValue("chat_tts", "play");
            AppLog.debug("TAG", "语音合成");
            if (rc != 0) {
                AppLog.debug(TAG, "send directive start failed, " + rc);
                return;
            }
        }
    }

    /**
     * Full-width and ASCII marks that speak() may cut long text at; their order does not matter
     * because the positions are sorted.
     */
    String[] punctuationMarks = new String[]{"，", "。", "、", "；", "：", "？", "！",".","?","!",",",":",";"};

    private void initEngine() {
        // An existing engine instance is reused; only configuration and init are repeated.
        if (speechEngine == null) {
            AppLog.trace(TAG, "创建引擎.");
            speechEngine = SpeechEngineGenerator.getInstance();
            speechEngine.createEngine();
        }

        AppLog.info(TAG, "SDK 版本号: " + speechEngine.getVersion());

        AppLog.trace(TAG, "配置初始化参数.");
        configureEngine();
        long start = System.currentTimeMillis();
        AppLog.trace(TAG, "引擎初始化.");
        int rc = speechEngine.initEngine();
        // On failure the listener is never set, so no callbacks arrive and engineReady stays
        // false.
        if (rc != 0) {
            AppLog.debug(TAG, "初始化失败，返回值: " + rc);
            return;
        }

        AppLog.trace(TAG, "设置消息监听");
        speechEngine.setListener(this);

        AppLog.trace(TAG, "引擎初始化成功!");
    }

    private void playNextSegment() {
        // The head is removed after startSegment returns, whether or not that segment actually
        // started.
        if (!CollectionUtils.isEmpty(pendingSegments)) {
            startSegment(pendingSegments.get(0));
            pendingSegments.remove(0);
        }
    }

    private void pausePlayback() {
        if (speechEngine == null) {
            return;
        }

        AppLog.trace(TAG, "暂停播放");
        // paused becomes true only when the directive returns 0, so after a failed pause pausePlay
        // sends it again.
        int rc = speechEngine.sendDirective(1500, "");
        if (rc == 0) {
            paused = true;
        }
        AppLog.info(TAG, "Pause playback status:" + rc);
    }

    private void onEngineStopped(String message) {
        // Every stop clears the ready, connected and paused flags and gives focus back, so each
        // segment starts with a fresh focus request.
        engineReady = false;
        engineConnected = false;
        paused = false;
        if (hasAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
        }
        // Continue with the next queued segment once the current one finished playing
        if (TextUtils.equals(playEndText, message)
                && !TextUtils.isEmpty(message)) {
            // The next segment is started on the UI thread through the activity, not inside the
            // engine callback.
            activity.runOnUiThread(() -> {
                playNextSegment();
            });
        }
        // Cleared on every stop so a later stop carrying the same payload does not start another
        // segment.
        playEndText = "";
    }

    private void destroyEngine() {
        if (speechEngine != null) {
            AppLog.trace(TAG, "引擎析构.");
            speechEngine.destroyEngine();

            // Nulling the field makes startSegment and pausePlayback return early after release.
            speechEngine = null;
            AppLog.trace(TAG, "引擎析构完成!");
        }
    }

    // Strips bracketed parts, splits long text at punctuation and starts the first segment
    public void speak(String text) {
        // Each pass removes one full-width bracketed span and every other copy of that exact span,
        // e.g. "好（笑）呀" becomes "好呀"; if a closing bracket comes before the opening one, substring
        // throws and the loop stops with the text as it is.
        while (!TextUtils.isEmpty(text)
                && text.contains("（")
                && text.contains("）")) {
            try {
                String subStr = text.substring(text.indexOf("（"), text.indexOf("）") + 1);
                text = text.replace(subStr, "");
            } catch (Exception e) {
                break;
            }

        }
        // Same removal for ASCII parentheses, run after the full-width pass.
        while (!TextUtils.isEmpty(text)
                && text.contains("(")
                && text.contains(")")) {
            try {
                String subStr = text.substring(text.indexOf("("), text.indexOf(")") + 1);
                text = text.replace(subStr, "");
            } catch (Exception e) {
                break;
            }

        }
        // Any earlier queue is dropped even when the cleaned text is empty, which then returns
        // without starting anything.
        pendingSegments.clear();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        while (true) {
            // Length is measured in bytes of the default charset, not characters; text under 1000
            // bytes becomes the final segment.
            if (text.getBytes().length < 1000) {
                pendingSegments.add(text);
                break;
            }
            // Longer text is cut within its first 300 characters at the furthest punctuation mark.
            String sub = text.substring(0, 300);

            ArrayList<Integer> positons = new ArrayList<>();
            for (int i = 0; i < punctuationMarks.length; i++) {
                positons.add(sub.lastIndexOf(punctuationMarks[i]));
            }
            Collections.sort(positons);
            // Missing marks give -1, so after sorting the last entry is the furthest mark.
            // Example: with the last comma at index 250 the segment is text[0,250) and the next
            // round starts at 251, dropping the comma; with no mark, or one only at 0, all 300
            // characters are taken and the text resumes at 300.
            int last = positons.get(positons.size() - 1);
            if (last > 0) {
                sub = text.substring(0, last);
            } else {
                last = sub.length() - 1;
            }

            pendingSegments.add(sub);
            // Ends the split when nothing follows the cut.
            if (last + 1 >= text.length()) {
                break;
            }
            text = text.substring(last + 1);
            if (TextUtils.isEmpty(text)) {
                break;
            }

        }
        // Only the first segment starts here; the rest wait for stop callbacks.
        startSegment(pendingSegments.get(0));
        pendingSegments.remove(0);
    }

    @Override
    public void onSpeechMessage(int type, byte[] data, int len) {
        // The payload is decoded from the whole array with the default charset; this decoded text
        // is what playEndText stores and what the stop case compares.
        String message = new String(data);

        switch (type) {
            case 1001:
                AppLog.trace(TAG, "Callback: 引擎启动成功: data: " + message);
                onEngineStarted(message);
                break;
            case 1002:
                AppLog.trace(TAG, "Callback: 引擎关闭: data: " + message);
                onEngineStopped(message);
                break;
            case 1003:
                AppLog.debug(TAG, "Callback: 错误信息: " + message);
                break;
            case 1403:
                AppLog.debug(TAG, "Callback: 合成开始: " + message);
                break;
            case 1404:
                AppLog.debug(TAG, "Callback: 合成结束: " + message);
                break;
            case 1400:
                AppLog.debug(TAG, String.format("Callback: 音频数据，长度 %d 字节", message.length()));
                break;
            case 1401:
                AppLog.debug(TAG, "Callback: 播放开始: " + message);
                break;
            case 1402:
                AppLog.debug(TAG, "Callback: 播放结束: " + message);
                // The only place playEndText is filled; onEngineStopped starts the next segment
                // when its payload equals this one.
                playEndText = message;
                break;
        }
    }

    public void playOrSpeak(String text, String url) {
        Log.i("robot", url);
        // An empty url means text-to-speech; otherwise the url audio plays and the text is
        // ignored.
        if (TextUtils.isEmpty(url)) {
            speak(text);
        } else {
            try {
                // Any earlier player is released before a new one is created.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(url);
                // prepare() blocks until the source is ready or throws; any exception in this
                // setup reaches the catch, which frees the player.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mediaPlayer!=null)
                            mediaPlayer.start();
                    }
                });
            } catch (Exception e) {
                AppLog.warn(TAG, "Play url failed: " + e);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    public void release() {
        // The engine is destroyed first; focus is given back here as well in case no stop callback
        // has already done so.
        destroyEngine();
        if (hasAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
        }
        // Dropping the activity reference ends this player's hold on it.
        activity = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pausePlay() {
        AppLog.debug(TAG, "调用了暂停播放pausePlay(): " + paused);
        // The engine pause is sent only when not already paused; the url player is stopped but not
        // released, so it is kept until the next url or release().
        if (!paused) {
            pausePlayback();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    private void onEngineStarted(String message) {
        // Only this start callback sets engineReady, which the transient-loss handler reads.
        engineReady = true;
    }
}
