/*
 * Callback with four outcomes for an operation: success, failure, cancel or retry.
 */
package com.melnodex.child.story.ui.activity;

public interface StateCallback {
    void onSuccess();
    void onFailure();
    void onCancel();
    void onRetry();
}
