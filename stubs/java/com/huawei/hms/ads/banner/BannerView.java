package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.BiddingInfo;

/** Stand-in for Huawei Ads Kit's banner: an empty FrameLayout whose load answers "no ad" later on the main thread. */
public class BannerView extends FrameLayout {
    private AdListener adListener;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdId(String adId) {
    }

    public void setBannerAdSize(BannerAdSize size) {
    }

    public void setBannerRefresh(long seconds) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** The listener in place when the answer arrives gets it, as the SDK answers asynchronously. */
    public void loadAd(AdParam param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailed(AdParam.ERROR_CODE_NO_AD);
                }
            }
        });
    }

    public BiddingInfo getBiddingInfo() {
        return null;
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
