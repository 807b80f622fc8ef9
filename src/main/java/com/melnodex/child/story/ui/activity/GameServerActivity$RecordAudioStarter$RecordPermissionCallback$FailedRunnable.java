package com.melnodex.child.story.ui.activity;

import org.json.JSONObject;

    /**
     * Tells the page the evaluation could not start. It is posted to the UI thread because WebView
     * must be used there.
     */
    class GameServerActivity$RecordAudioStarter$RecordPermissionCallback$FailedRunnable implements Runnable {
        final GameServerActivity$RecordAudioStarter$RecordPermissionCallback permissionCallback;

        GameServerActivity$RecordAudioStarter$RecordPermissionCallback$FailedRunnable(GameServerActivity$RecordAudioStarter$RecordPermissionCallback callback) {
            this.permissionCallback = callback;
        }

        @Override
        public void run() {
            GameServerActivity$RecordAudioStarter starter = this.permissionCallback.starter;
            if (starter.owner.webView != null) {
                starter.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFailedCallback){window.onOralEvaluationFailedCallback(%s);}", new Object[]{JSONObject.quote(this.permissionCallback.starter.refText).replace("%", "\\u0025")}));
            }
        }
    }
