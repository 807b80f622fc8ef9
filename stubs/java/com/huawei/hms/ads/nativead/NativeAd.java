package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.BiddingInfo;
import com.huawei.hms.ads.VideoConfiguration;

/** Stand-in for Huawei Ads Kit's native ad (never delivered here, as every load answers "no ad"). */
public abstract class NativeAd {
    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract String getTitle();

    public abstract String getAdSource();

    public abstract String getCallToAction();

    public abstract MediaContent getMediaContent();

    public abstract BiddingInfo getBiddingInfo();

    public abstract void setVideoConfiguration(VideoConfiguration configuration);

    public abstract void setDislikeAdListener(DislikeAdListener listener);

    public abstract void destroy();
}
