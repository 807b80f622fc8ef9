package com.melnodex.child.story.download;

import android.os.Handler;
import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;

import java.io.File;

import callback.Callback2;

/**
 * Downloads a game or resource zip (the bean's URL to its zipPath, else downloadPath). Reports with
 * what = DownloadEvent ordinal, arg1 = DownloadError ordinal and obj = the task; the callback gets
 * the finished task on the download thread.
 */
public class BundleDownloader {
    private final Task task;

    public BundleDownloader(CommonBean bean, Handler handler, Callback2<DownloadInfo> callback) {
        String path = !TextUtils.isEmpty(bean.zipPath) ? bean.zipPath : bean.downloadPath;
        if (TextUtils.isEmpty(bean.getUrl()) && !TextUtils.isEmpty(bean.getGameUrl())) {
            bean.setUrl(bean.getGameUrl());
        }
        task = new Task(path, handler, bean, callback);
    }

    public void start() {
        task.start();
    }

    public void cancel() {
        task.cancel();
    }

    private static class Task extends DownloadTask {
        private final Callback2<DownloadInfo> callback;
        private int lastProgress = -1;

        Task(String path, Handler handler, CommonBean bean, Callback2<DownloadInfo> callback) {
            super(path, handler, bean, true);
            this.callback = callback;
        }

        /** A zip already there is complete (downloads land in a temp file first) and is used as is. */
        @Override
        public boolean download() {
            File zip = getZipPath() != null ? new File(getZipPath()) : null;
            if (zip != null && zip.isFile() && zip.length() > 0) {
                totalSize = downloadedSize = zip.length();
                setState(DownloadState.COMPELETED);
                onDone();
                return true;
            }
            return super.download();
        }

        @Override
        protected void setState(DownloadState newState) {
            super.setState(newState);
            send(DownloadEvent.STATE_CHANGED.ordinal(), 0, this);
        }

        @Override
        protected void onLength(long total) {
        }

        @Override
        protected void onBytes(long done) {
            int p = getProgress();
            if (p != lastProgress) {
                lastProgress = p;
                send(DownloadEvent.PROGRESS_REPORT.ordinal(), 0, this);
            }
        }

        @Override
        protected void onFailed(DownloadError error, Object cause) {
            send(DownloadEvent.ERROR.ordinal(), error.ordinal(), this);
        }

        @Override
        protected void onDone() {
            if (callback != null) {
                callback.onResult(this, null);
            }
        }
    }
}
