package com.huawei.hms.ads.nativead;

/** Stand-in for Huawei Ads Kit's native ad media (image or video). */
public interface MediaContent {
}
