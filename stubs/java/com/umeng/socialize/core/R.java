package com.umeng.socialize.core;

/** Stand-in for Umeng share's resource class: only the web view id the game page reads, taken from the app's own ids. */
public final class R {
    public static final class id {
        public static final int webView = com.melnodex.games.earlyedu.R.id.webView;
    }
}
