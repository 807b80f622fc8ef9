/*
 * Adds title handling to BaseActivity plus short aliases for its loading calls.
 * setTitleTextWithBack looks up R.id.toolbar, so it works only after the subclass has set its
 * layout, and writes the title to a Toolbar or TextView as well as to the activity.
 */
package com.melnodex.child.games.babysong.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.melnodex.child.games.babysong.R;

/**
 * BaseActivity with a title bar: the layout set by the subclass holds R.id.toolbar.
 */
public class ToolbarActivity extends BaseActivity {
    /**
     * context and mContext both point at this activity from onCreate on and are null before it.
     */
    protected Context context;
    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
    }

    public void setTitleResourceWithBack(int titleRes, boolean showBack) {
        setTitleTextWithBack(getString(titleRes), showBack);
    }

    public void setTitleTextWithBack(String title, boolean showBack) {
        View bar = findViewById(R.id.toolbar);
        // A view of any other type, or none at all, leaves only the activity title set at the end.
        if (bar instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) bar;
            toolbar.setTitle(title);
            // Passing false leaves an icon or listener set by an earlier call in place.
            if (showBack) {
                toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        } else if (bar instanceof TextView) {
            ((TextView) bar).setText(title);
        }
        setTitle(title);
    }

    /** Shows the loading state again before a new request (error view hidden). */
    protected void setupLoading() {
        hideErrorView();
        showProgressView();
    }

    public void showLoadingDialog(String msg) {
        showCancelableProgressDialog(msg, false);
    }

    public void hideLoadingDialog() {
        dismissProgressDialog();
    }
}
