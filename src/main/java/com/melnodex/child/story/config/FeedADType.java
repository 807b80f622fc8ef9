package com.melnodex.child.story.config;

/** Layouts of a feed ad, with their codes in the remote config. */
public enum FeedADType {
    IMAGE_LEFT, IMAGE_RIGHT, IMAGE_TOP, IMAGE_BOTTOM;

    /** 0 left, 1 right, 2 top, 3 bottom; left for an unknown code. */
    public static FeedADType getFeedType(int code) {
        return code >= 0 && code < values().length ? values()[code] : IMAGE_LEFT;
    }
}
