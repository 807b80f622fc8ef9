/*
 * Hides the status and navigation bars and lays content out behind them. The sticky immersive flag
 * lets a swipe show the bars briefly before they hide again.
 */
package com.melnodex.child.story.util;

import android.app.Activity;
import android.view.View;

/** Full-screen (immersive) window for the player. */
public class StatusBarUtil {

    public static void setup(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
