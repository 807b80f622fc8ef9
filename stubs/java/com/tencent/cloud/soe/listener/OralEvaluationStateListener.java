package com.tencent.cloud.soe.listener;

import com.tencent.cloud.soe.entity.OralEvaluationRequest;

/** Stand-in for Tencent Cloud SOE's recording state listener. */
public interface OralEvaluationStateListener {
    void onStartRecord(OralEvaluationRequest request);

    void onAudioData(short[] data, int len);

    void onStopRecord(OralEvaluationRequest request);
}
