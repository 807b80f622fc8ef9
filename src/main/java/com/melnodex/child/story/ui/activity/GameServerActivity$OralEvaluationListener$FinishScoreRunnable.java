package com.melnodex.child.story.ui.activity;

import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;

import org.json.JSONObject;

    /**
     * Delivers an immediate-mode score to the page and to analytics.
     */
    class GameServerActivity$OralEvaluationListener$FinishScoreRunnable implements Runnable {
        final double score;

        GameServerActivity$OralEvaluationListener$FinishScoreRunnable(GameServerActivity$OralEvaluationListener l, double score) {
            this.listener = l;
            this.score = score;
        }

        final GameServerActivity$OralEvaluationListener listener;

        @Override
        public void run() {
            GameServerActivity$OralEvaluationListener listener = this.listener;
            if (listener.owner.webView != null) {
                // The score is truncated, not rounded: 87.9 is sent as 87, and the same value is
                // logged below.
                listener.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFinishCallback){window.onOralEvaluationFinishCallback(%s,%d);}", new Object[]{JSONObject.quote(this.listener.refText).replace("%", "\\u0025"), Integer.valueOf((int) this.score)}));
            }
            // This is logged even when webView is null.
            UmengShareHelper.logEventWithValue("study_evaluate_score", "" + ((int) this.score));
        }
    }
