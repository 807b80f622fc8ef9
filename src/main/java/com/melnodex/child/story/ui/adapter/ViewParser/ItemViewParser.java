package com.melnodex.child.story.ui.adapter.ViewParser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View holder of one list row: makes the row view and keeps its child views. Each row gets its own
 * instance (a copy made with the public no-argument constructor).
 */
public abstract class ItemViewParser {

    /** Makes the row view. */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    /** Finds the child views of a row made by createView. */
    public abstract void parse(View root);

    ItemViewParser newHolder() {
        try {
            return getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getName() + " needs a no-argument constructor", e);
        }
    }
}
