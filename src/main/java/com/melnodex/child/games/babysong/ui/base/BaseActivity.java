/*
 * Base activity that gives subclasses lazily built overlay views for empty, error and progress
 * states, a tracked progress dialog, toast helpers and optional keyboard hiding on touch. Each
 * overlay is inflated on first request and added straight onto the window's decor view. Afterwards
 * it is only toggled between visible and gone, so its field also marks that it was already added.
 * Every dialog show method dismisses the dialog in progressDialog before replacing it. Subclasses
 * opt in through shouldHideKeyboard and react to a tap on the error view through onRetry.
 */
package com.melnodex.child.games.babysong.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.ToastUtils;

public class BaseActivity extends AppCompatActivity {

    private View emptyView;
    private View errorView;
    private View progressView;
    /**
     * Set to this in onCreate, so it is null before onCreate runs.
     */
    protected Activity activity;
    /**
     * Protected so subclasses can reach the current dialog; null until the first show call.
     */
    protected ProgressDialog progressDialog;

    /**
     * Returns true when the view is an EditText and the touch lies outside its rectangle in window
     * coordinates, with the edges counted as outside. Any other view, including null, gives false.
     * Example: an EditText at left 100 with width 200 spans x 100 to 300, so touches at x 300 and
     * at x 50 both count as outside.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            return !(event.getX() > left) ||
                    !(event.getX() < right) ||
                    !(event.getY() > top) ||
                    !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * Only the first call inflates the view and adds it; later calls just set its visibility.
     */
    public void showEmptyViewOn(boolean visible) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin equals the status bar height from DensityUtil, shifting the centered
            // view down by that amount.
            flp.topMargin = DensityUtil.getStatuBarHeight(this);
            flp.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(flp);
            ((ViewGroup) getWindow().getDecorView()).addView(emptyView);
        }
        // Unlike showEmptyView, false here hides the view, and a first call with false still
        // inflates and adds it before hiding it.
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call dismisses the previous dialog, then creates a new one.
     */
    public void showProgressDialog(String msg) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * The view is inflated on the first call; every call sets its text to resId.
     */
    public void showEmptyViewWithText(int resId) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
            ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(resId);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.topMargin = DensityUtil.getStatuBarHeight(this);
            flp.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(flp);
            ((ViewGroup) getWindow().getDecorView()).addView(emptyView);
        } else {
            ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(resId);
            // Only the reuse branch forces visibility; a freshly inflated view is already visible
            // by default.
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showProgressDialogRes(int stringId) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(stringId));
        progressDialog.show();
    }

    /**
     * With cancelable false the back key cannot close the dialog, so the caller must close it with
     * dismissProgressDialog.
     */
    public void showCancelableProgressDialog(String msg, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, once per gesture, and the event always goes on to super, so
        // hiding the keyboard never consumes the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // v is null when nothing has focus; isTouchOutsideEditText then returns false, so
            // v.getWindowToken() is reached only for a focused EditText.
            if (shouldHideKeyboard() && isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.topMargin = DensityUtil.getStatuBarHeight(this);
            flp.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(flp);
            ((ViewGroup) getWindow().getDecorView()).addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The error view fills the window, and any tap on it calls onRetry. It stays shown unless
     * onRetry or another caller invokes hideErrorView.
     */
    public void showErrorView() {
        if (errorView == null) {
            errorView = LayoutInflater.from(this).inflate(R.layout.view_error, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(flp);
            ((ViewGroup) getWindow().getDecorView()).addView(errorView);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetry();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isPageLoadEnabled() {
        return false;
    }

    /**
     * Keyboard hiding in dispatchTouchEvent stays off unless a subclass returns true.
     */
    protected boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Alpha runs from 0f, fully transparent, to 1f, opaque, for the whole window; the attributes
     * must be written back with setAttributes for the change to apply.
     */
    protected void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by a tap on the error view; empty by default.
     */
    protected void onRetry() {

    }

    public void showCancelableProgressRes(int msg, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(getString(msg));
        progressDialog.show();
    }

    /**
     * 显示进度view
     */
    public void showProgressView() {
        if (progressView == null) {
            progressView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.topMargin = DensityUtil.getStatuBarHeight(this);
            flp.gravity = Gravity.CENTER;
            progressView.setLayoutParams(flp);
            ((ViewGroup) getWindow().getDecorView()).addView(progressView);
        } else {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void onLoadStart() {

    }

    /**
     * Both toast helpers pass straight to ToastUtils without touching this activity's state.
     */
    public void showShortToastRes(int resId) {
        ToastUtils.showShortToast(resId);
    }

    public void showShortToast(String msg) {
        ToastUtils.showShortToast(msg);
    }

}
