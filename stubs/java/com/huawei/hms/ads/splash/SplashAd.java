package com.huawei.hms.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BiddingInfo;
import com.huawei.hms.ads.splash.listener.SplashListener;
import com.huawei.hms.ads.splash.listener.SplashLoadListener;

/** Stand-in for Huawei's bidding splash ad: a load answers "no ad" later on the main thread; nothing is shown. */
public class SplashAd {
    private final SplashView splashView;

    public SplashAd(Activity activity) {
        splashView = new SplashView(activity);
    }

    public void setLogoResId(int resId) {
    }

    public void setSloganResId(int resId) {
    }

    public void setMediaNameResId(int resId) {
    }

    public void setAdParam(String adId, int mode, AdParam param) {
    }

    public void setAudioFocusType(int type) {
    }

    /**
     * This listener is dropped, so it never hears of a shown ad, whereas Huawei's SDK reports
     * display events to it.
     */
    public void setSplashListener(SplashListener listener) {
    }

    public void loadAd(final SplashLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(AdParam.ERROR_CODE_NO_AD);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public BiddingInfo getBiddingInfo() {
        return null;
    }

    public SplashView getSplashView() {
        return splashView;
    }

    public void showAd(boolean muted) {
    }
}
