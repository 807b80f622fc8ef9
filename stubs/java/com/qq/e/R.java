package com.qq.e;

/** Stand-in for the GDT ad SDK's resource class: only the app name it lends, taken from the app's own strings. */
public final class R {
    public static final class string {
        public static final int app_name = com.melnodex.games.earlyedu.R.string.app_name;
    }
}
