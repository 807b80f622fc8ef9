package com.tencent.cloud.soe;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.ServerException;
import com.tencent.cloud.soe.entity.TAIConfig;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.tencent.cloud.soe.listener.TAIListener;

/** Stand-in for Tencent Cloud SOE's oral evaluation: no evaluation service is here, so a start reports a service error. */
public class TAIOralController {
    private static final String NO_SERVICE = "oral evaluation service unavailable";

    public TAIOralController(TAIConfig config) {
    }

    /**
     * No audio is recorded and stateListener is never called, unlike the SDK.
     */
    public void startOralEvaluation(final TAIListener listener, OralEvaluationStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OralEvaluationRequest(), null, new ServerException(-1, NO_SERVICE), NO_SERVICE);
            }
        });
    }

    /**
     * Empty here; the SDK ends the recording.
     */
    public void stopOralEvaluation() {
    }
}
