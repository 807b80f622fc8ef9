package com.melnodex.child.story.ui.activity;

import android.util.Log;

import com.melnodex.child.story.util.WavClipper;

    /**
     * Cuts clipLength starting at clipStart from sourcePath into clipPath. It then reports the
     * score and the clip outcome to the page on the UI thread.
     */
    class GameServerActivity$WavClipRunnable implements Runnable {
        final GameServerActivity owner;
        final int clipLength;
        final String clipPath;
        final int clipStart;
        final double score;
        final String refText;
        final String sourcePath;
        final String successArg;
        final String failArg;

        GameServerActivity$WavClipRunnable(GameServerActivity owner, String sourcePath, String clipPath, int clipStart, int clipLength, String successArg, String failArg, String refText, double score) {
            this.owner = owner;
            this.sourcePath = sourcePath;
            this.clipPath = clipPath;
            this.clipStart = clipStart;
            this.clipLength = clipLength;
            this.successArg = successArg;
            this.failArg = failArg;
            this.refText = refText;
            this.score = score;
        }

        @Override
        public void run() {
            try {
                WavClipper.clip(this.sourcePath, this.clipPath, this.clipStart, this.clipLength);
            } catch (Exception e) {
                Log.e("GameServerActivity", "clip wav failed", e);
            }
            java.io.File clipFile = new java.io.File(this.clipPath);
            // 44 字节为 wav 文件头长度，超过才算有音频数据
            boolean hasClip = clipFile.exists() && clipFile.length() > 44;
            String successFlag = hasClip ? this.successArg : this.failArg;
            if (hasClip) {
                // The full recording is deleted only when a usable clip exists, so after a failure
                // it stays on disk.
                new java.io.File(this.sourcePath).delete();
            }
            this.owner.runOnUiThread(new GameServerActivity$WavClipRunnable$FinishPoetryRunnable(this, successFlag));
        }
    }
