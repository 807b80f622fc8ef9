package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.LiteAbstractAD;

/** Stand-in for GDT's splash ad: a fetch answers "no ad" later on the main thread; showing draws nothing. */
public class SplashAD extends LiteAbstractAD {
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        postMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(noAd());
                }
            }
        });
    }

    public void showAd(ViewGroup container) {
    }
}
