package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/** Stand-in for Baidu Mobads' splash ad: a load answers "no ad" later on the main thread; showing draws nothing. */
public class SplashAd {
    private SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, SplashInteractionListener listener) {
        this.listener = listener;
    }

    public void setAppSid(String appSid) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed("no ad");
                }
            }
        });
    }

    public void show(ViewGroup container) {
    }

    public String getECPMLevel() {
        return "";
    }

    public void destroy() {
        listener = null;
    }
}
