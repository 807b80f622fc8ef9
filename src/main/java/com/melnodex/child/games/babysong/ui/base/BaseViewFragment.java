/*
 * Fragment base that wraps a subclass's content view in a FrameLayout root. It lays lazily created
 * empty, error and progress overlays on top, and adds a tracked progress dialog and toast helpers.
 * onCreateView inflates the root and adds whatever createContentView returns. The overlays are
 * then added to rootLayout, so any call that shows a view needs onCreateView to have run first.
 * When the context a show method checks is null, that call returns without creating anything.
 */
package com.melnodex.child.games.babysong.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.ToastUtils;

public class BaseViewFragment extends BaseFragment {
    /**
     * Built in onCreateView; overlays are added after the content child, so the FrameLayout draws
     * them above it.
     */
    protected FrameLayout rootLayout;
    private View emptyView;

    private View errorView;
    private View progressView;
    /**
     * Captured in onActivityCreated and kept; null before then.
     */
    protected Context context;

    private ProgressDialog progressDialog;

    public void hideProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            // Uses dismiss() so the dialog window is released. Each show method dismisses any
            // previous dialog before creating a new one.
            progressDialog.dismiss();
        }
    }

    public void showProgressDialog(String msg) {
        // getContext() is null while the fragment is not attached, so no dialog is made then.
        if (getContext() == null) {
            return;
        }
        dismissProgressDialog();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * The context check applies only when the view must be inflated; an existing view gets its new
     * text even without a context.
     */
    public void showEmptyViewWithText(int resId) {
        if (emptyView == null) {
            if (context == null) {
                return;
            }
            emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
            ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(resId);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.topMargin = DensityUtil.getStatuBarHeight(context);
            flp.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(flp);
            // The top margin of one status bar height shifts the centered view down by that
            // amount.
            rootLayout.addView(emptyView);
        } else {
            ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(resId);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like showProgressDialog, but the message comes from a string resource through getString,
     * which needs the fragment attached.
     */
    public void showProgressDialogRes(int stringId) {
        if (getContext() == null) {
            return;
        }
        dismissProgressDialog();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(stringId));
        progressDialog.show();
    }

    /**
     * Checks the context field rather than getContext(), so it only works after onActivityCreated;
     * cancelable false keeps the back key from closing the dialog.
     */
    public void showCancelableProgressDialog(String msg, boolean cancelable) {
        if (context == null) {
            return;
        }
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Does nothing before the empty view has been created.
     */
    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Only the first call with true inflates the view and adds it; later calls with true just make
     * it visible again, and false hides it.
     */
    public void showEmptyViewOn(boolean visible) {
        if (!visible) {
            hideEmptyView();
            return;
        }
        if (emptyView == null) {
            if (context == null) {
                return;
            }
            emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.topMargin = DensityUtil.getStatuBarHeight(context);
            flp.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(flp);
            rootLayout.addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyView() {
        if (emptyView == null) {
            if (getContext() == null) {
                return;
            }
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.topMargin = DensityUtil.getStatuBarHeight(getContext());
            flp.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(flp);
            rootLayout.addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The error view fills rootLayout, and any tap on it calls onRetry; it stays shown until
     * hideErrorView is called.
     */
    public void showErrorView() {
        if (errorView == null) {
            if (getContext() == null) {
                return;
            }
            errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_error, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(flp);
            rootLayout.addView(errorView);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored here for the methods that read the field instead of calling getContext().
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_base_view, container, false);
        //添加content view
        View v = createContentView(inflater, rootLayout, savedInstanceState);
        rootLayout.addView(v);
        return rootLayout;
    }

    protected void onContentReady() {

    }

    /**
     * Returns null here, and onCreateView passes the result straight to addView, which rejects
     * null. Every subclass that keeps the default onCreateView must override this.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup contentContainer, @Nullable Bundle savedInstanceState) {
        return null;
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty by default; called by a tap on the error view.
     */
    protected void onRetry() {

    }

    /**
     * Like showCancelableProgressDialog, but the message comes from a string resource.
     */
    public void showCancelableProgressRes(int msg, boolean cancelable) {
        if (context == null) {
            return;
        }
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(getString(msg));
        progressDialog.show();
    }

    /**
     * 显示进度view
     */
    public void showProgressView() {
        // Once created, the view stays in rootLayout; hideProgressView only sets it gone, and this
        // call makes it visible again.
        if (progressView == null) {
            if (getContext() == null) {
                return;
            }
            progressView = LayoutInflater.from(context).inflate(R.layout.view_progress, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.topMargin = DensityUtil.getStatuBarHeight(context);
            flp.gravity = Gravity.CENTER;
            progressView.setLayoutParams(flp);
            rootLayout.addView(progressView);
        } else {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void showShortToastRes(int resId) {
        ToastUtils.showShortToast(resId);
    }

    public void showShortToast(String msg) {
        ToastUtils.showShortToast(msg);
    }

}
