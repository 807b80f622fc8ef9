/*
 * Base FragmentActivity that runs permission requests with callbacks and tracks the status bar
 * mode and visibility. requestPermissions answers at once when every permission is already held.
 * Otherwise it stores the callback in pending under a fresh request code, and
 * onRequestPermissionsResult takes it out and reports to it. setStatusBarTranslucent sets the flag
 * that getDisplayMode and getFrgFlag read, while onResume and onPause keep displayed current for
 * isDisplayed.
 */
package com.melnodex.child.story.ui.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Base activity of the phone screens: runtime permission requests with a callback and status bar
 * helpers.
 */
public class DdFragmentActivity extends FragmentActivity implements PermissionRequester {

    /** Result of a permission request; finishReason 0 = answered by the user, 1 = already granted. */
    public interface PermissionCallback {
        void onResult(boolean hasPermission, int finishReason);
    }

    /**
     * Callbacks waiting for the system's answer, keyed by request code; each is removed when its
     * answer arrives.
     */
    private final SparseArray<PermissionCallback> pending = new SparseArray<>();
    /**
     * Request codes start here and grow by one per request; they are masked to 16 bits when used.
     */
    private int nextRequestCode = 0x4d00;
    private boolean statusBarTranslucent;
    private boolean displayed;

    @Override
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        boolean granted = true;
        // Stops at the first permission not yet held; the request that follows then asks for the
        // whole array, including the ones already held.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            if (callback != null) {
                // Reason 1 tells the caller that no dialog was shown.
                callback.onResult(true, 1);
            }
            return;
        }
        // Keeps the code within the low 16 bits, the range FragmentActivity accepts; for example
        // 0x4d00 stays 0x4d00, while the field itself keeps growing.
        int code = nextRequestCode++ & 0xffff;
        pending.put(code, callback);
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = pending.get(requestCode);
        // Codes not found in pending end here with no report; this includes requests stored with a
        // null callback.
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        // An empty result array, as when the request is interrupted, counts as denied; otherwise
        // every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(granted, 0);
    }

    @Override
    public int getDisplayMode() {
        // 1 means the content draws under the status bar, and 0 means the normal layout.
        return statusBarTranslucent ? 1 : 0;
    }

    @Override
    public void onVisibilityChanged(boolean display) {
        displayed = display;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onVisibilityChanged(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onVisibilityChanged(false);
    }

    /** Lets the content draw under a transparent status bar. */
    protected void setStatusBarTranslucent(boolean translucent) {
        statusBarTranslucent = translucent;
        // Below API 21 only the flag is recorded, because the window calls below need that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decor = getWindow().getDecorView();
        if (translucent) {
            // FLAG_TRANSLUCENT_STATUS is cleared so that the transparent colour set below takes
            // effect instead of a tinted bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Turning the mode off resets only the system UI flags; the window flags and the
            // colour stay as they were.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public int getStatusBarHeight() {
        // Reads the platform's status_bar_height dimension by name; the result is 0 when that
        // resource is missing.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Top offset handed to the hosted fragment: the status bar height when content draws under it. */
    public int getFrgFlag() {
        return statusBarTranslucent ? getStatusBarHeight() : 0;
    }

    /** Page id for statistics; subclasses name their page. */
    protected int getPageId() {
        return 0;
    }

    /** Page tag for statistics (same role as getPageId in other screens). */
    protected int getPageTag() {
        return getPageId();
    }

    public boolean isDisplayed() {
        return displayed;
    }
}
