package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.LiteAbstractAD;

/** Stand-in for GDT's native ad loader: every load answers "no ad" later on the main thread. */
public class NativeUnifiedAD extends LiteAbstractAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void loadData(int count) {
        postMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(noAd());
                }
            }
        });
    }
}
