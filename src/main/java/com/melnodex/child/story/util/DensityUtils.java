/*
 * Converts between dp and pixels with the screen density, adding 0.5 before truncating to round to
 * nearest. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
 */
package com.melnodex.child.story.util;

import android.content.Context;

import com.melnodex.child.story.App;

/** dp / px conversion. */
public class DensityUtils {

    public static int dip2px(float dp) {
        return dip2px(App.getInstance(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
