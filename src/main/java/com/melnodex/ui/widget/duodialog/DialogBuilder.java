/*
 * Keeps one DialogBuilder per activity and dialog id in a static registry keyed weakly by
 * activity. Each builder holds its activity and its last dialog only through weak references. show
 * builds a fresh AlertDialog each time, first dismissing this builder's previous one if it is
 * still up. Dialogs of other ids or activities are left alone.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a confirm dialog for an activity; one dialog per (activity, dialog id), so a new show
 * replaces the one on screen and isShowing tells whether it is up.
 */
public class DialogBuilder {
    /**
     * WeakHashMap keys let a destroyed activity's entry be dropped once nothing else refers to it.
     */
    private static final Map<Activity, SparseArray<DialogBuilder>> BUILDERS = new WeakHashMap<>();

    private final WeakReference<Activity> activity;
    private WeakReference<AlertDialog> dialog;

    private DialogBuilder(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * synchronized because the map and SparseArray are shared and not thread-safe.
     */
    public static synchronized DialogBuilder getInstance(Activity activity, int dialogId) {
        SparseArray<DialogBuilder> byId = BUILDERS.get(activity);
        if (byId == null) {
            byId = new SparseArray<>();
            BUILDERS.put(activity, byId);
        }
        DialogBuilder builder = byId.get(dialogId);
        if (builder == null) {
            builder = new DialogBuilder(activity);
            byId.put(dialogId, builder);
        }
        return builder;
    }

    public static DialogBuilder create(Activity activity, int dialogId) {
        return getInstance(activity, dialogId);
    }

    public boolean isShowing() {
        // The reference may already be cleared, and a dialog that is no longer shown reads as not
        // showing.
        AlertDialog current = dialog == null ? null : dialog.get();
        return current != null && current.isShowing();
    }

    /** Shows title and message with the buttons, first as the positive one; each closes the dialog after its action. */
    public void show(String title, String message, DialogButton... buttons) {
        Activity activity = this.activity.get();
        // Nothing is shown for a gone or finishing activity, which could no longer host a window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isShowing()) {
            dialog.get().dismiss();
        }
        final AlertDialog d = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).create();
        // Button i takes slot i: positive, then negative, then neutral. Buttons past the third are
        // ignored, and a null entry leaves its slot empty, so (null, b) gives only a negative
        // button.
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int i = 0; buttons != null && i < buttons.length && i < which.length; i++) {
            final DialogButton b = buttons[i];
            if (b == null) {
                continue;
            }
            d.setButton(which[i], b.text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int w) {
                    if (b.listener != null) {
                        // w is the slot constant, so getButton returns the very button that was
                        // tapped.
                        b.listener.onClick(d.getButton(w));
                    }
                }
            });
        }
        // Only a weak reference is kept, so isShowing relies on the dialog still existing.
        dialog = new WeakReference<>(d);
        d.show();
    }
}
