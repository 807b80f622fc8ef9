package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnodex.child.story.ui.activity.DdFragmentActivity;

/**
 * Asks for runtime permissions from any activity; a DdFragmentActivity reports the answer.
 */
public class PermissionRequester {
    private static final int REQUEST_CODE = 0x4c00;

    public interface Callback extends DdFragmentActivity.PermissionCallback {
    }

    /** A deferred action that asks for a permission when run. */
    public interface PermissionCallback {
        void onRequest();
    }

    public static void request(Activity activity, String[] permissions, Callback callback) {
        if (activity instanceof com.melnodex.child.story.ui.activity.PermissionRequester) {
            ((com.melnodex.child.story.ui.activity.PermissionRequester) activity).requestPermissions(permissions, callback);
            return;
        }
        boolean granted = true;
        for (String p : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onResult(true, 1);
        } else {
            // Without a host that reports results, the system dialog is shown and the caller is
            // told the permission is missing for now.
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            callback.onResult(false, 0);
        }
    }
}
