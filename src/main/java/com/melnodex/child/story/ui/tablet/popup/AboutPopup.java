/*
 * A full-screen about dialog cached as one static instance per Context. getInstance reuses it
 * while the same Context asks and builds a new one otherwise. A tap anywhere on the root layout
 * dismisses it and drops the cached instance, so the next request builds a fresh one.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.games.earlyedu.R;

/**
 * Lazily created single instance, rebuilt whenever a different Context asks for it.
 */
public class AboutPopup extends BasePopupWindow implements View.OnClickListener {
    private static AboutPopup instance;
    private final Context ownerContext;

    private AboutPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.tablet_popup_window_about, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ownerContext = context;
        super.init();
    }

    /**
     * A new instance is built when the context differs from the one in use.
     */
    public static AboutPopup getInstance(@NonNull Context context) {
        // Contexts are compared by reference, so each different activity gets its own popup.
        if (instance == null || instance.ownerContext != context) {
            instance = new AboutPopup(context);
        }
        return instance;
    }

    @Override
    protected void onViewCreated(View view) {
        // The whole root layout is clickable. The title shown is the app name followed by a fixed
        // suffix.
        view.findViewById(R.id.popup_layout_about).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tablet_about_title)).setText(view.getContext().getText(com.qq.e.R.string.app_name) + " 2.0.30_qq");
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Cleared only if this popup is still the cached one, so dismissing an older instance does
        // not discard a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
