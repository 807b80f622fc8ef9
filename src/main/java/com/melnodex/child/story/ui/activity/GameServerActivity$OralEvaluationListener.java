package com.melnodex.child.story.ui.activity;

import android.util.Log;

import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.ServerException;
import com.tencent.cloud.soe.listener.TAIListener;

import org.json.JSONArray;
import org.json.JSONObject;

    /**
     * Handles one evaluation result. In immediate mode the score goes straight to the page.
     * Otherwise scoring waits until recordStopped[0] is true. One-element arrays let any other
     * holder of the same arrays see these writes.
     */
    class GameServerActivity$OralEvaluationListener implements TAIListener {
        final GameServerActivity owner;
        final boolean immediateScore;
        final String[] pendingResult;
        final String refText;
        final boolean[] recordStopped;
        final String wavPath;

        GameServerActivity$OralEvaluationListener(GameServerActivity owner, String text, boolean immediate, boolean[] stopped, String[] pending, String wav) {
            this.owner = owner;
            this.refText = text;
            this.immediateScore = immediate;
            this.recordStopped = stopped;
            this.pendingResult = pending;
            this.wavPath = wav;
        }

        @Override
        public void onError(OralEvaluationRequest request, ClientException clientException, ServerException serverException, String errorMsg) {
            Log.e("GameServerActivity", "onError: " + errorMsg);
            // Client and server errors both reach the page as a failed evaluation, on the UI
            // thread.
            this.owner.runOnUiThread(new GameServerActivity$OralEvaluationListener$ErrorRunnable(this));
        }

        @Override
        public void onFinish(String result) {
            Log.i("onFinish", result);
            try {
                JSONObject json = new JSONObject(result);
                // A missing code counts as -1, which is a failure.
                int code = json.optInt("code", -1);
                if (code != 0) {
                    Log.e("GameServerActivity", "onFinish error code: " + code + ", msg: " + json.optString("message"));
                    this.owner.runOnUiThread(new GameServerActivity$OralEvaluationListener$FailedRunnable(this));
                    return;
                }
                JSONObject resultNode = json.optJSONObject("result");
                if (resultNode == null) {
                    Log.e("GameServerActivity", "onFinish: result is null");
                    return;
                }
                // A missing SuggestedScore counts as 0.
                double score = resultNode.optDouble("SuggestedScore", 0);
                JSONArray words = resultNode.optJSONArray("Words");
                if (this.immediateScore) {
                    this.owner.runOnUiThread(new GameServerActivity$OralEvaluationListener$FinishScoreRunnable(this, score));
                } else if (!this.recordStopped[0]) {
                    this.pendingResult[0] = result;
                    Log.i("onFinish", "poetry mode: onFinish before onStopRecord, pending result");
                } else {
                    // Runs on this callback's thread and is not posted to the UI thread.
                    GameServerActivity owner = this.owner;
                    owner.handleEvaluationScore(this.refText, score, words, owner.recordId, this.wavPath);
                }
            } catch (Exception ex) {
                Log.e("GameServerActivity", "onFinish parse error", ex);
                this.owner.runOnUiThread(new GameServerActivity$OralEvaluationListener$ParseErrorRunnable(this));
            }
        }

        @Override
        public void onVolumeDb(float db) {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onVad() {
        }
    }
