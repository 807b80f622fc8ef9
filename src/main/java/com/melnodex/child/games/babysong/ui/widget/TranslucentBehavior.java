/*
 * Fades a Toolbar in as a sibling TextView moves down: alpha is the TextView's y divided by 1.5
 * times the toolbar's bottom, capped at 1.
 */
package com.melnodex.child.games.babysong.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class TranslucentBehavior extends CoordinatorLayout.Behavior<Toolbar> {

    private int bottomOffset = 0;

    public TranslucentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, Toolbar child, View dependency) {
        return dependency instanceof TextView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar child, View dependency) {
        if(bottomOffset == 0){
            // Captured once. For a bottom of 100 the offset is 150, so y 75 gives alpha 0.5 and y
            // 200 gives 1. The int cast drops fractions, so a bottom of 101 gives 151.
            bottomOffset = (int) (child.getBottom() * 1.5);
        }
        float percent = dependency.getY() / bottomOffset;
        Log.i("dependency ",dependency.getY()+" percemt "+percent);
        if (percent >= 1){
            child.setAlpha(1f);
        }else {
            child.setAlpha(percent);
        }
        return true;
    }
}
