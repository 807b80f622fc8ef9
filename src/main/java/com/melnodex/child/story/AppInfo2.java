package com.melnodex.child.story;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** App and device facts: package, version, channel, device ids (after the privacy consent), screen size. */
public class AppInfo2 {
    public static final String DEFAULT_CHANNEL = "default";

    public static String PACKAGE_NAME = "";
    /** versionCode. */
    public static int VERSION;
    /** versionName (compared as a string by the start-ad config). */
    public static String VERSION_NAME = "";
    public static String UMENG_CHANNEL = DEFAULT_CHANNEL;
    /** Package of the store that installed the app, or "". */
    public static String INSTALL_SOURCE = "";
    public static String ANDROID_ID = "";
    public static String DEVICE_ID = "";
    /** Not readable by apps on current Android; stays "". */
    public static String IMEI = "";
    /** Not readable by apps on current Android; stays "". */
    public static String MAC_ADDR = "";
    /** Portrait width and height of the usable display, px. */
    public static int WIDTH;
    public static int HEIGHT;
    /** The whole screen as it was at start, px. */
    public static int FULL_WIDTH;
    public static int FULL_HEIGHT;

    private static Context appContext;

    /** Package, version and channel; reads nothing private. */
    public static void init(Context ctx) {
        appContext = ctx.getApplicationContext();
        PACKAGE_NAME = ctx.getPackageName();
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(PACKAGE_NAME, 0);
            VERSION = info.versionCode;
            VERSION_NAME = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the defaults
        }
        try {
            ApplicationInfo ai = pm.getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null && meta.get("UMENG_CHANNEL") != null) {
                UMENG_CHANNEL = String.valueOf(meta.get("UMENG_CHANNEL"));
            }
            String installer = pm.getInstallerPackageName(PACKAGE_NAME);
            INSTALL_SOURCE = installer == null ? "" : installer;
        } catch (Exception e) {
            // keeps the defaults
        }
        WIDTH = Math.min(ctx.getResources().getDisplayMetrics().widthPixels, ctx.getResources().getDisplayMetrics().heightPixels);
        HEIGHT = Math.max(ctx.getResources().getDisplayMetrics().widthPixels, ctx.getResources().getDisplayMetrics().heightPixels);
    }

    /** Device ids, read only after the privacy consent. */
    public static void initDeviceIds(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        ANDROID_ID = id == null ? "" : id;
        DEVICE_ID = ANDROID_ID;
    }

    public static void initScreenSize(Activity act) {
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
        HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
        DisplayMetrics real = realMetrics(act);
        FULL_WIDTH = real.widthPixels;
        FULL_HEIGHT = real.heightPixels;
    }

    /** Whether the screen of the activity now measures width x height. */
    public static boolean isScreenSize(Activity act, int width, int height) {
        DisplayMetrics real = realMetrics(act);
        return real.widthPixels == width && real.heightPixels == height;
    }

    /** Whether the activity's window is full screen. */
    public static boolean isFullScreen(Activity act) {
        return act != null && (act.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** A release (not debuggable) build. */
    public static boolean isProduction() {
        return appContext == null || (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static String getStringRes(int resId) {
        return appContext.getString(resId);
    }

    private static DisplayMetrics realMetrics(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }
}
