/*
 * Image view that starts an Animatable drawable when it is attached, or when it gets a new
 * drawable while attached, and stops it on detach. A frame animation therefore runs only while the
 * view is in a window. Drawables that are not Animatable are shown as usual and never started or
 * stopped.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that runs an animated drawable (frame animation) while it is on screen.
 */
public class AnimationImageView extends AppCompatImageView {

    public AnimationImageView(Context context) {
        this(context, null);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable set before the view is attached is started later, by onAttachedToWindow.
        if (isAttachedToWindow()) {
            animate(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animate(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation once the view leaves its window, so it does not keep cycling frames
        // off screen.
        animate(false);
        super.onDetachedFromWindow();
    }

    private void animate(boolean run) {
        Drawable d = getDrawable();
        if (d instanceof Animatable) {
            if (run) {
                ((Animatable) d).start();
            } else {
                ((Animatable) d).stop();
            }
        }
    }
}
