package com.melnodex.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ConfigUtils {
    private ConfigUtils() {
    }

    /** Applies a text scale given in tenths (11 = 1.1x) to the context's resources. */
    public static void apply(Context ctx, int scaleTenths) {
        Resources res = ctx.getResources();
        Configuration cfg = new Configuration(res.getConfiguration());
        cfg.fontScale = scaleTenths / 10f;
        res.updateConfiguration(cfg, res.getDisplayMetrics());
    }
}
