/*
 * Circular progress ring: a translucent full circle as the track, plus a colored arc drawn
 * clockwise from the top. The arc's sweep is proportional to a progress value clamped to 0..1.
 * Setting the stroke width or the progress stores the value and invalidates. onDraw works out the
 * ring's bounds from the current size on every draw.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around the floating audio button: a track and an arc for the play progress.
 */
public class FloatingAudioOuterView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public FloatingAudioOuterView(Context context) {
        this(context, null);
    }

    public FloatingAudioOuterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setColor(Color.parseColor("#33ffffff"));
        arc.setStyle(Paint.Style.STROKE);
        arc.setColor(Color.parseColor("#ff727f"));
        // Default stroke of 2 dp, truncated to whole pixels, e.g. (int) 5.5 = 5 px at density
        // 2.75.
        setProgWidth((int) (2 * getResources().getDisplayMetrics().density));
    }

    /** Stroke width of the ring in pixels. */
    public void setProgWidth(int width) {
        track.setStrokeWidth(width);
        arc.setStrokeWidth(width);
        invalidate();
    }

    /** Play progress 0..1. */
    public void setProgress(float progress) {
        // Out-of-range values are clamped: 1.3 draws the full circle and -0.2 draws no arc.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke; the stroke is centered on the path, so without this
        // it would be clipped at the view's edges.
        float half = track.getStrokeWidth() / 2f;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, track);
        // Starts at -90 degrees (12 o'clock); progress 0.25 sweeps 90 degrees, to 3 o'clock.
        canvas.drawArc(bounds, -90f, 360f * progress, false, arc);
    }
}
