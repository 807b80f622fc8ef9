package com.tencent.cloud.soe.listener;

import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.ServerException;

/** Stand-in for Tencent Cloud SOE's result listener. */
public interface TAIListener {
    void onError(OralEvaluationRequest request, ClientException clientException, ServerException serverException, String errorMsg);

    void onFinish(String result);

    void onVolumeDb(float db);

    void onMessage(String message);

    void onVad();
}
