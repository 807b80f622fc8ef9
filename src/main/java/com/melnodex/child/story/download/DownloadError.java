package com.melnodex.child.story.download;

/** Why a download failed; its ordinal is Message.arg1 of an ERROR message. */
public enum DownloadError {
    UNKNOWN, NOT_ENOUGH_SPACE, NETWORK_UNAVAILABLE, HTTP_ERROR, IO_ERROR
}
