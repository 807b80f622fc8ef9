package com.melnodex.child.story.ui.activity;

import org.json.JSONObject;

    /**
     * Failure notice for a request denied in the false-flag flow. It is posted to the UI thread
     * because WebView must be used there.
     */
    class GameServerActivity$RecordAudioStarter2$RecordPermissionCallback$FailedRunnable implements Runnable {
        final GameServerActivity$RecordAudioStarter2$RecordPermissionCallback permissionCallback;

        GameServerActivity$RecordAudioStarter2$RecordPermissionCallback$FailedRunnable(GameServerActivity$RecordAudioStarter2$RecordPermissionCallback callback) {
            this.permissionCallback = callback;
        }

        @Override
        public void run() {
            GameServerActivity$RecordAudioStarter2 starter = this.permissionCallback.starter;
            if (starter.owner.webView != null) {
                starter.owner.webView.loadUrl(String.format("javascript:if(window.onOralEvaluationFailedCallback){window.onOralEvaluationFailedCallback(%s);}", new Object[]{JSONObject.quote(this.permissionCallback.starter.refText).replace("%", "\\u0025")}));
            }
        }
    }
