package com.huawei.hms.ads.splash.listener;

/** Stand-in for Huawei Ads Kit's splash show listener. */
public interface SplashListener {
    void onAdShowStart();

    void onAdError(int errorCode);

    void onAdDismissed();
}
