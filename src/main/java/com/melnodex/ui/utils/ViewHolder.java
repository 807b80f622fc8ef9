package com.melnodex.ui.utils;

import android.util.SparseArray;
import android.view.View;

/** Caches findViewById results of one view tree. */
public class ViewHolder {
    private final View root;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View root) {
        this.root = root;
    }

    public View getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = root.findViewById(id);
            views.put(id, v);
        }
        return v;
    }

    /** The child with this id of a list row. */
    public static View get(View row, int id) {
        return row.findViewById(id);
    }
}
