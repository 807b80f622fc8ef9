package com.melnodex.child.story.ui.activity;

import android.Manifest;

import com.melnodex.child.story.ui.util.PermissionRequester;
import com.hjq.permissions.XXPermissions;

    /**
     * Same permission flow as GameServerActivity$RecordAudioStarter, except the granted path
     * passes false to startEvaluation.
     */
    class GameServerActivity$RecordAudioStarter2 implements PermissionRequester.PermissionCallback {
        final GameServerActivity owner;
        final String refText;

        GameServerActivity$RecordAudioStarter2(GameServerActivity owner, String text) {
            this.owner = owner;
            this.refText = text;
        }

        @Override
        public void onRequest() {
            XXPermissions.with(owner).permission(Manifest.permission.RECORD_AUDIO).request(new GameServerActivity$RecordAudioStarter2$RecordPermissionCallback(this));
        }
    }
