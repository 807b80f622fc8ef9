package com.melnodex.child.games.babysong.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.melnodex.child.story.App;

/** dp / px conversion, the status bar height, and whether the device is a tablet. */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatuBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A large or extra-large screen. */
    public static boolean isPad() {
        int size = App.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
