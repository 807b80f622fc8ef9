package com.melnodex.child.story.ui.activity;

import org.json.JSONObject;

    /**
     * Used when the result could not be parsed. The page sees it exactly like any other failed
     * evaluation, with the quoted reference text.
     */
    class GameServerActivity$OralEvaluationListener$ParseErrorRunnable implements Runnable {
        final GameServerActivity$OralEvaluationListener listener;

        GameServerActivity$OralEvaluationListener$ParseErrorRunnable(GameServerActivity$OralEvaluationListener l) {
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
