package com.huawei.openalliance.ad.inter;

import android.content.Context;

/** Stand-in for Huawei's ad core: only its log switch, which does nothing here. */
public class HiAd {
    private static final HiAd INSTANCE = new HiAd();

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    public void initLog(boolean enable, int level) {
    }
}
