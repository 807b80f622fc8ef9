/*
 * CoordinatorLayout behavior that ties a Toolbar to any TextView sibling. Each time that sibling
 * changes, the toolbar's alpha is set to a fixed 0.7, and the sibling's vertical position relative
 * to the toolbar's bottom is logged. It also accepts every nested scroll and passes scroll events
 * on to the default handling.
 */
package com.melnodex.child.games.babysong.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class HalfTranslucentBehavior extends CoordinatorLayout.Behavior<Toolbar> {

    /**
     * Zero means the toolbar's bottom has not been captured yet. It is read on the first change
     * and reused after that, unless the bottom read was itself 0.
     */
    private int bottomOffset = 0;

    public HalfTranslucentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, Toolbar child, View dependency) {
        return dependency instanceof TextView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar child, View dependency) {
        if(bottomOffset == 0){
            bottomOffset = child.getBottom();
        }
        // This is float division, so a zero bottomOffset yields an infinite or NaN ratio rather
        // than an exception.
        float percent = dependency.getY() / bottomOffset;
        Log.i("dependency ",dependency.getY()+" percemt "+percent);
        float percent2 = 0.7f;
        child.setAlpha(percent2 );
        Log.i("percent",percent2+"");
        return true;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return true;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

}
