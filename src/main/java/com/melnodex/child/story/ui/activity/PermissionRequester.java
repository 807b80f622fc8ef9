/*
 * Contract for hosts that request runtime permissions and report their display mode and visibility
 * changes.
 */
package com.melnodex.child.story.ui.activity;

/**
 * 用来实现权限申请的接口
 */

public interface PermissionRequester {
    void requestPermissions(String[] param, DdFragmentActivity.PermissionCallback callback);

    int getDisplayMode();

    void onVisibilityChanged(boolean display);
}
