package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;
import java.util.Map;

/** Stand-in for GDT's native ad data (never delivered here, as every load answers "no ad"). */
public interface NativeUnifiedADData {
    int getECPM();

    String getTitle();

    String getDesc();

    String getImgUrl();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews);

    void setNativeAdEventListener(NativeADEventListener listener);

    void sendWinNotification(Map<String, Object> info);

    void sendLossNotification(Map<String, Object> info);

    void destroy();
}
