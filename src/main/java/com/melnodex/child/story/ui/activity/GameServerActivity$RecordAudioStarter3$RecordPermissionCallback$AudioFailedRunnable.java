package com.melnodex.child.story.ui.activity;

import android.webkit.WebView;

    /**
     * Failure notice for plain recording. Unlike the evaluation callbacks it takes no arguments,
     * and pages without onAudioRecordFailedCallback ignore it.
     */
    class GameServerActivity$RecordAudioStarter3$RecordPermissionCallback$AudioFailedRunnable implements Runnable {
        final GameServerActivity$RecordAudioStarter3$RecordPermissionCallback permissionCallback;

        GameServerActivity$RecordAudioStarter3$RecordPermissionCallback$AudioFailedRunnable(GameServerActivity$RecordAudioStarter3$RecordPermissionCallback callback) {
            this.permissionCallback = callback;
        }

        @Override
        public void run() {
            WebView webView = this.permissionCallback.starter.owner.webView;
            if (webView != null) {
                webView.loadUrl("javascript:if(window.onAudioRecordFailedCallback){window.onAudioRecordFailedCallback();}");
            }
        }
    }
