package com.baidu.mobads.sdk.api;

import android.content.Context;

/** Stand-in for Baidu Mobads' native ad (never delivered here, as every load answers "no ad"). */
public interface NativeResponse {
    boolean isAdAvailable(Context context);

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    String getBaiduLogoUrl();
}
