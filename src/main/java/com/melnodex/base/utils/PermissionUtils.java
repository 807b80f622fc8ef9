package com.melnodex.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.melnodex.child.story.App;

import callback.Callback2;

public class PermissionUtils {
    private PermissionUtils() {
    }

    /** Launches an installed app, or its store page when it is not installed. */
    public static void openApp(String pkg) {
        Context ctx = App.getInstance();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show("未找到可打开的应用");
        }
    }

    /**
     * Runs callback when this app may install packages (needed for an update apk); otherwise opens the
     * system screen where the user allows it, and the user repeats the action afterwards.
     */
    public static void requestPermission(String pkg, Callback2<Object> callback) {
        Context ctx = App.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ctx.getPackageManager().canRequestPackageInstalls()) {
            callback.onResult(pkg, null);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + ctx.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            callback.onResult(pkg, null);
        }
    }
}
