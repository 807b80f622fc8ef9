package com.melnodex.child.story.ui.activity;

import android.Manifest;

import com.melnodex.child.story.ui.util.PermissionRequester;
import com.hjq.permissions.XXPermissions;

    /**
     * Asks for RECORD_AUDIO. Once it is granted, starts an evaluation of refText with the flag
     * true.
     */
    class GameServerActivity$RecordAudioStarter implements PermissionRequester.PermissionCallback {
        final GameServerActivity owner;
        final String refText;

        GameServerActivity$RecordAudioStarter(GameServerActivity owner, String text) {
            this.owner = owner;
            this.refText = text;
        }

        @Override
        public void onRequest() {
            XXPermissions.with(owner).permission(Manifest.permission.RECORD_AUDIO).request(new GameServerActivity$RecordAudioStarter$RecordPermissionCallback(this));
        }
    }
