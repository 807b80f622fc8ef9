package com.qq.e.ads;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.Map;

/** Stand-in for GDT's ad base: no ad network here, so bidding notices go nowhere and loads answer "no ad". */
public abstract class LiteAbstractAD {
    /** GDT's "no fill" error code. */
    public static final int NO_AD = 5004;

    public int getECPM() {
        return -1;
    }

    public void sendWinNotification(Map<String, Object> info) {
    }

    public void sendLossNotification(Map<String, Object> info) {
    }

    /** Runs r later on the main thread, as the SDK reports load results. */
    protected static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    protected static AdError noAd() {
        return new AdError(NO_AD, "no ad");
    }
}
