package com.hjq.permissions;

import java.util.List;

/** Stand-in for XXPermissions' result callback. */
public interface OnPermissionCallback {
    /** Some or all permissions were granted; all tells which. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were denied; never is true when one was denied for good (no prompt any more). */
    void onDenied(List<String> permissions, boolean never);
}
