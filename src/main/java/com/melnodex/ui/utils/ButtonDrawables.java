/*
 * Looks up drawables by resource name in the app's own package. When both name and name +
 * "_pressed" exist, it combines them into a StateListDrawable.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** Button backgrounds by drawable name; a "<name>_pressed" drawable, when present, is the pressed state. */
public class ButtonDrawables {
    private ButtonDrawables() {
    }

    public static Drawable getDrawable(Context ctx, String name) {
        Drawable normal = find(ctx, name);
        Drawable pressed = find(ctx, name + "_pressed");
        // A missing pressed variant gives the plain drawable. A missing normal drawable gives null
        // even when the pressed one exists.
        if (normal == null || pressed == null) {
            return normal;
        }
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state, so it is added last. StateListDrawable uses the
        // first matching entry, so pressed has to come before it.
        d.addState(new int[0], normal);
        return d;
    }

    private static Drawable find(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        return id == 0 ? null : ctx.getResources().getDrawable(id, ctx.getTheme());
    }
}
