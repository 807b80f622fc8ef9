package com.melnodex.child.story.ui.activity;

import androidx.annotation.NonNull;

import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

    class GameServerActivity$RecordAudioStarter$RecordPermissionCallback implements OnPermissionCallback {
        final GameServerActivity$RecordAudioStarter starter;

        GameServerActivity$RecordAudioStarter$RecordPermissionCallback(GameServerActivity$RecordAudioStarter audioStarter) {
            this.starter = audioStarter;
        }

        @Override
        public void onGranted(@NonNull List<String> permissions, boolean all) {
            this.starter.owner.startEvaluation(this.starter.refText, true);
        }

        @Override
        public void onDenied(@NonNull List<String> permissions, boolean never) {
            // Every denial is reported to the page. The dialog is added only for a permanent
            // denial (never), because the system will not prompt again.
            this.starter.owner.runOnUiThread(new GameServerActivity$RecordAudioStarter$RecordPermissionCallback$FailedRunnable(this));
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
