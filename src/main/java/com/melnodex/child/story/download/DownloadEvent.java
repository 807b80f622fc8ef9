package com.melnodex.child.story.download;

/** What a download message reports; its ordinal is Message.what. */
public enum DownloadEvent {
    PROGRESS_REPORT, STATE_CHANGED, ERROR
}
