package com.melnodex.child.story.ui.activity;

import android.util.Log;

import com.melnodex.child.story.util.WavWriter;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;

import java.io.FileOutputStream;

    /**
     * Tracks the recording. When immediateScore is false, it saves raw audio to pcmPath and
     * converts it to a wav on stop. It then scores any result that arrived early.
     */
    class GameServerActivity$RecordStateListener implements OralEvaluationStateListener {
        final GameServerActivity owner;
        final boolean immediateScore;
        final String pcmPath;
        final FileOutputStream[] pcmStreams;
        final String[] pendingResult;
        final boolean[] recordStopped;
        final String refText;
        final String wavPath;

        GameServerActivity$RecordStateListener(GameServerActivity owner, String text, boolean immediate, FileOutputStream[] streams, String pcm, String wav, boolean[] stopped, String[] pending) {
            this.owner = owner;
            this.refText = text;
            this.immediateScore = immediate;
            this.pcmStreams = streams;
            this.pcmPath = pcm;
            this.wavPath = wav;
            this.recordStopped = stopped;
            this.pendingResult = pending;
        }

        @Override
        public void onStartRecord(OralEvaluationRequest request) {
            // Tells the page recording started, on the UI thread.
            this.owner.runOnUiThread(new GameServerActivity$RecordStateListener$StartRunnable(this));
        }

        @Override
        public void onAudioData(short[] data, int len) {
            // Writes only while the stream is open. After onStopRecord clears it, late buffers are
            // dropped.
            if (!this.immediateScore && this.pcmStreams[0] != null) {
                try {
                    // Each 16-bit sample becomes two bytes, low byte first: 0x1234 is written as
                    // 0x34, 0x12. len samples give len * 2 bytes.
                    byte[] buf = new byte[len * 2];
                    for (int i = 0; i < len; i++) {
                        buf[i * 2] = (byte) (data[i] & 0xff);
                        buf[(i * 2) + 1] = (byte) ((data[i] >> 8) & 0xff);
                    }
                    this.pcmStreams[0].write(buf);
                } catch (Exception e) {
                    Log.e("GameServerActivity", "write pcm data failed", e);
                }
            }
        }

        @Override
        public void onStopRecord(OralEvaluationRequest request) {
            Log.i("onStopRecord", "triggered");
            if (!this.immediateScore && this.pcmStreams[0] != null) {
                FileOutputStream fos = this.pcmStreams[0];
                try {
                    // Closed before conversion so every written byte is in the file.
                    fos.close();
                } catch (Exception e) {
                    Log.e("GameServerActivity", "close pcm fos failed", e);
                }
                this.pcmStreams[0] = null;
                try {
                    new WavWriter(16000, 1, 16).convertPcmToWav(this.pcmPath, this.wavPath);
                    // The pcm file is deleted only when conversion did not throw.
                    new java.io.File(this.pcmPath).delete();
                } catch (Exception e2) {
                    Log.e("GameServerActivity", "pcm to wav failed", e2);
                }
                // Set even when conversion failed, so a parked result is still scored.
                this.recordStopped[0] = true;
                String pending = this.pendingResult[0];
                if (pending != null) {
                    this.pendingResult[0] = null;
                    GameServerActivity owner = this.owner;
                    // Runs on this callback's thread and is not posted to the UI thread.
                    owner.processPendingPoetryResult(pending, this.refText, owner.recordId, this.wavPath);
                } else {
                    Log.i("onStopRecord", "wav ready, no pending onFinish yet");
                }
            }
        }
    }
