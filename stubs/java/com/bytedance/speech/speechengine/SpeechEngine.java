package com.bytedance.speech.speechengine;

/** Stand-in for the ByteDance (Volcengine) speech engine: the interface the app drives. */
public interface SpeechEngine {
    interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    long createEngine();

    String getVersion();

    void setOptionString(String key, String value);

    void setOptionInt(String key, int value);

    void setOptionDouble(String key, double value);

    int initEngine();

    void setListener(SpeechListener listener);

    int sendDirective(int directive, String data);

    void destroyEngine();
}
