/*
 * Helpers that find a child view by id under a parent and set its text, click listener or
 * visibility. They do nothing when the parent or the found view is null. A further helper reads
 * the status bar height from platform resources.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {
    private ViewUtils() {
    }

    public static void setText(TextView tv, String text) {
        if (tv != null) {
            tv.setText(text);
        }
    }

    public static TextView findTextView(View parent, int id) {
        // The cast throws ClassCastException when the view with this id is not a TextView; a
        // missing id gives null.
        return parent == null ? null : (TextView) parent.findViewById(id);
    }

    /** Sets the text of the TextView with this id under parent and returns it. */
    public static TextView setText(View parent, int id, CharSequence text) {
        TextView tv = findTextView(parent, id);
        if (tv != null) {
            tv.setText(text);
        }
        return tv;
    }

    /** Sets the text (kept when null) and click listener of the TextView with this id and returns it. */
    public static TextView setTextAndClick(View parent, int id, CharSequence text, View.OnClickListener l) {
        TextView tv = findTextView(parent, id);
        if (tv != null) {
            if (text != null) {
                tv.setText(text);
            }
            // The listener is set even when it is null, which clears an earlier one.
            tv.setOnClickListener(l);
        }
        return tv;
    }

    public static void setClickListener(View parent, int id, View.OnClickListener l) {
        View v = parent == null ? null : parent.findViewById(id);
        if (v != null) {
            v.setOnClickListener(l);
        }
    }

    public static void hideView(View parent, int id) {
        View v = parent == null ? null : parent.findViewById(id);
        if (v != null) {
            // GONE also frees the view's layout space, unlike INVISIBLE.
            v.setVisibility(View.GONE);
        }
    }

    public static int getStatusBarHeight(Context ctx) {
        // Looks up the platform's status_bar_height dimen by name and returns 0 when no such
        // resource id exists.
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }
}
