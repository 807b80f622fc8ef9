package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: a focusable PopupWindow around a content view, dismissed by back or a
 * tap outside. Subclasses call init() (or initWindow()) in their constructor and fill in hooks.
 */
public class BasePopupWindow extends PopupWindow {

    public interface DismissListener {
        void onDismiss();
    }

    protected Context mContext;
    private DismissListener dismissListener;

    public BasePopupWindow(Context context, View contentView, int width, int height) {
        super(contentView, width, height);
        mContext = context;
    }

    /** Sets up the window and lets the subclass bind its content view. */
    protected void init() {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BasePopupWindow.this.onDismiss();
                restoreAlpha();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        View content = getContentView();
        onViewCreated(content);
        initView(content);
        bindViews(content);
    }

    /** init() followed by onCreate() and initViews(content view). */
    protected void initWindow() {
        init();
        onCreate();
        initViews(getContentView());
    }

    protected void onCreate() {
    }

    protected void onViewCreated(View view) {
    }

    protected void initView(View view) {
    }

    protected void initViews(View view) {
    }

    protected void bindViews(View contentView) {
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /** Shows the popup over anchor's window. */
    public void show(View anchor) {
        if (anchor == null || isShowing()) {
            return;
        }
        onBeforeShow();
        bindContent();
        checkCurrentMode();
        onShow();
        showAt(anchor);
    }

    public void onShow(View anchor) {
        show(anchor);
    }

    protected void onBeforeShow() {
    }

    /** Fills the content with the current data before each show. */
    protected void bindContent() {
    }

    /** Marks the current choice before each show. */
    protected void checkCurrentMode() {
    }

    protected void onShow() {
    }

    protected void showAt(View anchor) {
        onShowAt(anchor);
    }

    /** Places the popup; by default centred in anchor's window. */
    protected void onShowAt(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    protected void onDismiss() {
    }

    /** Undoes a dimmed activity window. */
    protected void restoreAlpha() {
        if (mContext instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
            if (lp.alpha != 1f) {
                lp.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        }
    }
}
