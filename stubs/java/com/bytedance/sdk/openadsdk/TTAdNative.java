package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Stand-in for Pangle's ad loader: every load answers "no ad" (error 20001) later on the main thread. */
public class TTAdNative {
    private static final int NO_AD = 20001;

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    /**
     * Slot and timeout are ignored; the failure comes on a later main-loop turn, not after a
     * request or the timeout as in Pangle.
     */
    public void loadSplashAd(AdSlot slot, final CSJSplashAdListener listener, int timeout) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashLoadFail(new CSJAdError(NO_AD, "no ad"));
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, "no ad");
            }
        });
    }

    public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, "no ad");
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
