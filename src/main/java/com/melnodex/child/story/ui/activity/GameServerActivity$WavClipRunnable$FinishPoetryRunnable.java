package com.melnodex.child.story.ui.activity;

import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;

import org.json.JSONObject;

    /**
     * Sends the final score together with the clip outcome flag.
     */
    class GameServerActivity$WavClipRunnable$FinishPoetryRunnable implements Runnable {
        final GameServerActivity$WavClipRunnable task;
        final String successFlag;

        GameServerActivity$WavClipRunnable$FinishPoetryRunnable(GameServerActivity$WavClipRunnable wavClipRunnable, String successFlag) {
            this.task = wavClipRunnable;
            this.successFlag = successFlag;
        }

        @Override
        public void run() {
            GameServerActivity$WavClipRunnable task = this.task;
            if (task.owner.webView != null) {
                // The arguments are the quoted refText, the truncated score and the quoted flag.
                // Text "abc", score 92.6 and flag "a" give ("abc",92,"a").
                task.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFinishCallback){window.onOralEvaluationFinishCallback(%s,%d,%s);}", new Object[]{JSONObject.quote(this.task.refText).replace("%", "\\u0025"), Integer.valueOf((int) this.task.score), JSONObject.quote(this.successFlag).replace("%", "\\u0025")}));
            }
            // The same truncated score goes to analytics, even when webView is null.
            UmengShareHelper.logEventWithValue("study_evaluate_score_poetry", "" + ((int) this.task.score));
        }
    }
