package com.melnodex.child.story.ui.activity;

import android.Manifest;

import com.melnodex.child.story.ui.util.PermissionRequester;
import com.hjq.permissions.XXPermissions;

    /**
     * Permission flow for plain audio recording. Once granted, maxDuration is passed unchanged to
     * startAudioRecording.
     */
    class GameServerActivity$RecordAudioStarter3 implements PermissionRequester.PermissionCallback {
        final GameServerActivity owner;
        final float maxDuration;

        GameServerActivity$RecordAudioStarter3(GameServerActivity activity, float maxDurationSeconds) {
            this.owner = activity;
            this.maxDuration = maxDurationSeconds;
        }

        @Override
        public void onRequest() {
            XXPermissions.with(owner).permission(Manifest.permission.RECORD_AUDIO).request(new GameServerActivity$RecordAudioStarter3$RecordPermissionCallback(this));
        }
    }
