package com.melnodex.child.story.ui.activity;

import org.json.JSONObject;

    /**
     * Sent when the service returns a non-zero code. The guard makes the call a no-op on pages
     * without the handler.
     */
    class GameServerActivity$OralEvaluationListener$FailedRunnable implements Runnable {
        final GameServerActivity$OralEvaluationListener listener;

        GameServerActivity$OralEvaluationListener$FailedRunnable(GameServerActivity$OralEvaluationListener l) {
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
