/*
 * A RecyclerView whose bottom fading edge strength is always 0, so no fade is drawn at the bottom.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FadingEdgeRecyclerView extends RecyclerView{
    public FadingEdgeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0.0f;
    }
}
