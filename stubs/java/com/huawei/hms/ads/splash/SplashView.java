package com.huawei.hms.ads.splash;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Huawei Ads Kit's splash view: an empty FrameLayout. */
public class SplashView extends FrameLayout {
    private SplashAdDisplayListener displayListener;

    public SplashView(Context context) {
        super(context);
    }

    /**
     * Stored only; never called, unlike in Ads Kit.
     */
    public void setAdDisplayListener(SplashAdDisplayListener listener) {
        displayListener = listener;
    }

    public void destroyView() {
        displayListener = null;
        removeAllViews();
    }
}
