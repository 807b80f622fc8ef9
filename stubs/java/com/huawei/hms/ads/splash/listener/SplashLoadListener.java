package com.huawei.hms.ads.splash.listener;

/** Stand-in for Huawei Ads Kit's splash load listener. */
public interface SplashLoadListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);
}
