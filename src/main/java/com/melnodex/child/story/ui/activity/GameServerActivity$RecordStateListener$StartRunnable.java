package com.melnodex.child.story.ui.activity;

import org.json.JSONObject;

    /**
     * Tells the page recording began for refText. The guard ignores pages without
     * onOralEvaluationStartCallback, and nothing is sent when webView is null.
     */
    class GameServerActivity$RecordStateListener$StartRunnable implements Runnable {
        final GameServerActivity$RecordStateListener listener;

        GameServerActivity$RecordStateListener$StartRunnable(GameServerActivity$RecordStateListener l) {
            this.listener = l;
        }

        @Override
        public void run() {
            GameServerActivity$RecordStateListener listener = this.listener;
            if (listener.owner.webView != null) {
                listener.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationStartCallback){window.onOralEvaluationStartCallback(%s);}", new Object[]{JSONObject.quote(this.listener.refText).replace("%", "\\u0025")}));
            }
        }
    }
