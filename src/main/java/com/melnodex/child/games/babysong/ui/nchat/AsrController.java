/*
 * Drives one SpeechRecognizer and a one-second countdown on the main looper. A touch on the send
 * button asks PermissionRequester for the microphone, and start begins listening and arms tick.
 * Lifting the finger, tick reaching zero, a result or an error all go through endRecording, which
 * clears the flag and the timer and tells the listener at most once per recording. The recording
 * flag shared by these paths makes repeated start and stop calls do nothing. The owner calls
 * release when done, which drops pending ticks and destroys the recognizer.
 */
package com.melnodex.child.games.babysong.ui.nchat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.wildfirechat.melnodex.Bot;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.util.PermissionRequester;

import java.util.ArrayList;

/**
 * Push to talk on the platform speech recognizer: holding the send button records, releasing it
 * (or reaching the maximum length, counted down in the last seconds) stops, and the recognised text
 * goes to the listener.
 */
public class AsrController implements RecognitionListener {
    /**
     * Longest recording in seconds; when tick counts down to zero it calls stop.
     */
    static final int MAX_SECONDS = 60;
    /**
     * onCountdown fires only in the last ten seconds: from 60, the first call has secondsLeft 10
     * after 50 ticks, the last has 1, and the next tick stops.
     */
    static final int COUNTDOWN_SECONDS = 10;

    /**
     * onRecordStop follows onRecordStart at most once, whichever of stop, result or error ends the
     * recording; release ends it without calling onRecordStop.
     */
    public interface RecordListener {
        void onRecordStart();

        void onRecordStop();

        void onCountdown(int secondsLeft);

        void onRecognized(String text);
    }

    private final Activity activity;
    private final String from;
    private final RecordListener listener;
    /**
     * Main-looper handler, so tick and the listener calls it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first start and reused until release nulls it.
     */
    private SpeechRecognizer recognizer;
    private boolean recording;
    private int secondsLeft;

    /**
     * Runs once a second while recording and reschedules itself; at zero it calls stop, which
     * removes it, instead of posting again.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                stop();
                return;
            }
            if (secondsLeft <= COUNTDOWN_SECONDS) {
                listener.onCountdown(secondsLeft);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public AsrController(Activity activity, Bot bot, String from, int rootId, View sendButton, RecordListener listener) {
        this.activity = activity;
        this.from = from;
        this.listener = listener;
        // DOWN asks to start, UP or CANCEL stops; returning true consumes every event, so the
        // button's own click handling never runs.
        sendButton.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                requestStart();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                stop();
            }
            return true;
        });
    }

    private void requestStart() {
        PermissionRequester.request(activity, new String[]{Manifest.permission.RECORD_AUDIO}, (granted, finishReason) -> {
            // After a permission dialog the button is no longer held: the next press records.
            if (granted && finishReason == 1) {
                start();
            }
        });
    }

    private void start() {
        // A second start while recording is ignored, so neither the recognizer nor tick is started
        // twice.
        if (recording) {
            return;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            recognizer.setRecognitionListener(this);
        }
        // Free-form recognition in Mandarin (zh-CN), naming this package as the caller.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        // Raised before listening, so a result or error that follows finds it set and ends the
        // recording.
        recording = true;
        recognizer.startListening(intent);
        secondsLeft = MAX_SECONDS;
        // First tick one second from now; with secondsLeft at 60 the recording ends about 60
        // seconds in at the latest.
        handler.postDelayed(tick, 1000);
        listener.onRecordStart();
        // Logs a statistics event tagged with the from value given to the constructor.
        UmengShareHelper.logEventWithValue("chat_asr", from);
    }

    private void stop() {
        if (!recording) {
            return;
        }
        // stopListening lets the recognizer finish with what it heard, so onResults or onError
        // still arrive; endRecording runs at once so the UI leaves the recording state without
        // waiting, and the later callback finds recording already false.
        recognizer.stopListening();
        endRecording();
    }

    private void endRecording() {
        if (recording) {
            recording = false;
            handler.removeCallbacks(tick);
            listener.onRecordStop();
        }
    }

    public void release() {
        // A null token clears every pending tick posted on this handler.
        handler.removeCallbacksAndMessages(null);
        recording = false;
        if (recognizer != null) {
            recognizer.destroy();
            // Nulled after destroy, so a later start builds a fresh recognizer.
            recognizer = null;
        }
    }

    @Override
    public void onResults(Bundle results) {
        // Ends the recording first, for when the recognizer stopped on its own before the button
        // was released or the timer ran out.
        endRecording();
        ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first hypothesis is used; a null bundle, a missing or empty list and a blank
        // string all lead to the retry toast, and the text is trimmed, so " hello " arrives as
        // "hello".
        String text = texts == null || texts.isEmpty() ? null : texts.get(0);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            ToastUtil.show("没有听清，请再说一遍");
            return;
        }
        listener.onRecognized(text.trim());
    }

    @Override
    public void onError(int error) {
        endRecording();
        // No match and speech timeout get the retry toast, ERROR_CLIENT shows nothing, and any
        // other code shows the second message.
        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            ToastUtil.show("没有听清，请再说一遍");
        } else if (error != SpeechRecognizer.ERROR_CLIENT) {
            ToastUtil.show("语音识别暂时不可用");
        }
    }

    /**
     * The remaining RecognitionListener callbacks are not used.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
