package com.melnodex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.melnodex.child.story.App;

import java.io.File;

public class ApkInstaller {
    private ApkInstaller() {
    }

    /** Opens the system installer for an apk, shared through the app's FileProvider ("<package>.fileprovider"). */
    public static void install(File apk) {
        Context ctx = App.getInstance();
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(intent);
    }

    /** Opens this app's page in a store app so the user can rate it. */
    public static void openAppMarket(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show("未找到应用市场");
        }
    }
}
