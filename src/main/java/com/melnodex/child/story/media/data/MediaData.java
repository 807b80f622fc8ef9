package com.melnodex.child.story.media.data;

/** What the video plugin shows over the player: loading, or the VIP notice. */
public enum MediaData {
    PREPAREING,
    SHOWVIP
}
