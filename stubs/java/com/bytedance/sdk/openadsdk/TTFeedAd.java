package com.bytedance.sdk.openadsdk;

/** Stand-in for Pangle's feed ad. */
public interface TTFeedAd extends TTNativeAd, TTClientBidding {
}
