package com.huawei.hms.ads;

/** Stand-in for Huawei Ads Kit's ad listener: every callback empty unless overridden. */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeave() {
    }

    public void onAdClosed() {
    }
}
