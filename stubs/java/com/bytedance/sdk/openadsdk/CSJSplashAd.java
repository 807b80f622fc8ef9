package com.bytedance.sdk.openadsdk;

import android.view.View;

import java.util.Map;

/** Stand-in for Pangle's splash ad (never delivered here, as every load answers "no ad"). */
public interface CSJSplashAd extends TTClientBidding {
    View getSplashView();

    void setSplashAdListener(SplashAdListener listener);

    Map<String, Object> getMediaExtraInfo();

    MediationManager getMediationManager();

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    /** The mediation manager, of which only destroy is used. */
    interface MediationManager {
        void destroy();
    }
}
