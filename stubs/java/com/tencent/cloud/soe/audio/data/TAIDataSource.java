package com.tencent.cloud.soe.audio.data;

/** Stand-in for Tencent Cloud SOE's microphone data source. */
public class TAIDataSource {
    private final boolean saveAudio;

    public TAIDataSource(boolean saveAudio) {
        this.saveAudio = saveAudio;
    }
}
