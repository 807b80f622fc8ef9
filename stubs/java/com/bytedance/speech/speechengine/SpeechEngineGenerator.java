package com.bytedance.speech.speechengine;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ByteDance speech engine SDK: no TTS service is here, so the engine initialises
 * and every start directive ends with an error message (type 1003) to the listener.
 */
public final class SpeechEngineGenerator {
    private static final int DIRECTIVE_START_ENGINE = 1000;
    private static final int MESSAGE_TYPE_ENGINE_ERROR = 1003;

    private SpeechEngineGenerator() {
    }

    /**
     * Reports success without preparing anything, unlike the SDK.
     */
    public static boolean PrepareEnvironment(Context context, Application application) {
        return true;
    }

    public static SpeechEngine getInstance() {
        return new Engine();
    }

    private static final class Engine implements SpeechEngine {
        private SpeechListener listener;

        @Override
        public long createEngine() {
            return 1;
        }

        @Override
        public String getVersion() {
            return "stand-in";
        }

        /**
         * Options are dropped here, unlike the SDK, so no setting changes later behaviour.
         */
        @Override
        public void setOptionString(String key, String value) {
        }

        @Override
        public void setOptionInt(String key, int value) {
        }

        @Override
        public void setOptionDouble(String key, double value) {
        }

        @Override
        public int initEngine() {
            return 0;
        }

        @Override
        public void setListener(SpeechListener listener) {
            this.listener = listener;
        }

        @Override
        public int sendDirective(int directive, String data) {
            final SpeechListener l = listener;
            if (directive == DIRECTIVE_START_ENGINE && l != null) {
                final byte[] msg = "{\"err_code\":-1,\"err_msg\":\"no TTS service\"}".getBytes();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        l.onSpeechMessage(MESSAGE_TYPE_ENGINE_ERROR, msg, msg.length);
                    }
                });
            }
            return 0;
        }

        @Override
        public void destroyEngine() {
            listener = null;
        }
    }
}
