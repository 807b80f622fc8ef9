/*
 * Builds a blocking dialog in code: a horizontal row with a spinner and a tip text, padded by 20
 * dp scaled by the screen density. Callers change the text, hide the spinner or loosen cancelling
 * later. The setters only touch the views and flags that the constructor sets up.
 */
package com.melnodex.child.story.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small blocking dialog with a spinner and a tip text.
 */
public class LoadingDialog extends Dialog {
    private final ProgressBar spinner;
    private final TextView tipView;

    public LoadingDialog(Activity activity) {
        super(activity);
        float d = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 20 dp in pixels, e.g. 60 px at density 3.0. The tip gets half of it as a left
        // gap from the spinner.
        int pad = (int) (20 * d);
        root.setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(activity);
        tipView = new TextView(activity);
        tipView.setPadding(pad / 2, 0, 0, 0);
        root.addView(spinner);
        root.addView(tipView);
        setContentView(root);
        // Back is ignored until a caller enables cancelling through one of the setters below.
        setCancelable(false);
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public void setSpinning(boolean spinning) {
        spinner.setVisibility(spinning ? View.VISIBLE : View.GONE);
    }

    /** false: neither back nor a tap outside closes the dialog. */
    public void setCancelAllowed(boolean allowed) {
        setCancelable(allowed);
        setCanceledOnTouchOutside(allowed);
    }

    public void setBackCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }
}
