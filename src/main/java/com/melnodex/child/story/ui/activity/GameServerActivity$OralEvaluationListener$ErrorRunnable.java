package com.melnodex.child.story.ui.activity;

import org.json.JSONObject;

    /**
     * Used for client or server errors from the evaluation service. The page gets the same failed
     * callback, and the error details stay in the log.
     */
    class GameServerActivity$OralEvaluationListener$ErrorRunnable implements Runnable {
        final GameServerActivity$OralEvaluationListener listener;

        GameServerActivity$OralEvaluationListener$ErrorRunnable(GameServerActivity$OralEvaluationListener l) {
            this.listener = l;
        }

        @Override
        public void run() {
            GameServerActivity$OralEvaluationListener listener = this.listener;
            if (listener.owner.webView != null) {
                listener.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFailedCallback){window.onOralEvaluationFailedCallback(%s);}", new Object[]{JSONObject.quote(this.listener.refText).replace("%", "\\u0025")}));
            }
        }
    }
