package com.melnodex.child.story.config;

/** Banner slot kinds, with their codes in the remote config. */
public enum BannerType {
    BANNER, FEED;

    /** 1 = FEED, anything else BANNER. */
    public static BannerType getBannerType(int code) {
        return code == 1 ? FEED : BANNER;
    }
}
