package com.huawei.hms.ads.nativead;

/** Stand-in for Huawei Ads Kit's "dislike this ad" listener. */
public interface DislikeAdListener {
    void onAdDisliked();
}
