package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Stand-in for Huawei Ads Kit's native ad layout root: a FrameLayout that remembers its asset views. */
public class NativeView extends FrameLayout {
    private View titleView;
    private MediaView mediaView;
    private View adSourceView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeView(Context context) {
        super(context);
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public View getAdSourceView() {
        return adSourceView;
    }

    public void setAdSourceView(View view) {
        adSourceView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    /**
     * This only stores the ad; Huawei's NativeView also registers it with the view so its clicks
     * and impressions are tracked.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
