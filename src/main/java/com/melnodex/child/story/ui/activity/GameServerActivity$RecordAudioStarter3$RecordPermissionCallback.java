package com.melnodex.child.story.ui.activity;

import androidx.annotation.NonNull;

import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

    class GameServerActivity$RecordAudioStarter3$RecordPermissionCallback implements OnPermissionCallback {
        final GameServerActivity$RecordAudioStarter3 starter;

        GameServerActivity$RecordAudioStarter3$RecordPermissionCallback(GameServerActivity$RecordAudioStarter3 audioStarter) {
            this.starter = audioStarter;
        }

        @Override
        public void onGranted(@NonNull List<String> permissions, boolean all) {
            // Only RECORD_AUDIO is requested, so all is not checked.
            this.starter.owner.startAudioRecording(this.starter.maxDuration);
        }

        @Override
        public void onDenied(@NonNull List<String> permissions, boolean never) {
            // Every denial reaches the page through onAudioRecordFailedCallback. The dialog
            // appears only for a permanent denial, because the system will not prompt again.
            this.starter.owner.runOnUiThread(new GameServerActivity$RecordAudioStarter3$RecordPermissionCallback$AudioFailedRunnable(this));
            if (never) {
                new DuoDialog.DuoDialogBuilder(this.starter.owner).setTitle("权限提示").setCancelable(true).setMessage("录音的权限\n\n请前往设置--应用权限--录音，选择允许").setNegativeButton("取消", (dialog, i) -> {
                    dialog.dismiss();
                }).setPositiveButton("前往", (dialog, i) -> {
                    dialog.dismiss();
                    // Opens the system permission screen. Nothing reports back here afterwards, so
                    // a new request is needed.
                    XXPermissions.startPermissionActivity(this.starter.owner, permissions);
                }).create().show();
            }
        }
    }
