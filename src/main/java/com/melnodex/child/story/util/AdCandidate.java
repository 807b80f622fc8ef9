package com.melnodex.child.story.util;

import com.melnodex.child.story.config.ADPlt;

/** One platform's ad in a bidding round: the loaded ad object, its state and its price. */
public class AdCandidate {
    public static final int STATUS_LOADED = 2;
    public static final int STATUS_FAILED = 3;

    public ADPlt platform;
    /** The platform's own ad object (SplashAD, CSJSplashAd, UnifiedBannerView...). */
    public Object ad;
    /** 0 while loading, 2 loaded, 3 failed. */
    public int status;
    /** Bid price in cents. */
    public int price;
}
