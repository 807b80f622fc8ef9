package com.melnodex.child.story.download;

/** Life of a download task. */
public enum DownloadState {
    WAITING, DOWNLOADING, COMPELETED, FAILED, CANCELED
}
