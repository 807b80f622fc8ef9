/*
 * Checks that HalfTranslucentBehavior ties a toolbar only to TextView dependencies. Moving such a
 * view to y = 40 must make onDependentViewChanged report a change and set the toolbar alpha to
 * 0.7. The views are built directly in a themed context, with no layout pass.
 */
package com.melnodex.child.games.babysong.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melnodex.games.earlyedu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HalfTranslucentBehaviorTest {

    @Test
    public void toolbarTurnsHalfTranslucentWhenATextViewMoves() {
        // The app theme is wrapped around the application context because appcompat widgets read
        // their attributes from the theme.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        CoordinatorLayout parent = new CoordinatorLayout(context);
        Toolbar toolbar = new Toolbar(context);
        TextView title = new TextView(context);
        // A null attribute set builds the behavior without any XML attributes.
        HalfTranslucentBehavior behavior = new HalfTranslucentBehavior(context, null);

        assertTrue(behavior.layoutDependsOn(parent, toolbar, title));
        assertFalse(behavior.layoutDependsOn(parent, toolbar, new View(context)));
        title.setY(40f);
        assertTrue(behavior.onDependentViewChanged(parent, toolbar, title));
        // The tolerance allows for float rounding in the computed alpha.
        assertEquals(0.7f, toolbar.getAlpha(), 0.0001f);
    }
}
