/*
 * Draws a round audio button. In the play state a play icon fills the square with a progress ring
 * over it; otherwise a pause icon shows. setProgress moves the view into the play state and
 * redraws. setDuration sets the divisor for the ring, and onMeasure makes the view square and
 * sizes the ring's stroke.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.games.earlyedu.R;

public class AudioProgressView extends View {
    private Paint paint;
    private RectF outerRect;
    private RectF innerRect;

    private Bitmap playIcon;
    private Bitmap pauseIcon;

    /**
     * Starts at -1, which matches neither constant, so the pause icon shows until setState or
     * setProgress is called.
     */
    private int state = -1;

    public static final int STATE_PLAY = 1;
    public static final int STATE_PAUSE = 2;

    public AudioProgressView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#5ed0dc"));
        paint.setStyle(Paint.Style.STROKE);

        outerRect = new RectF();
        innerRect = new RectF();

        playIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_play);
        pauseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_pause);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_PLAY) {
            canvas.drawBitmap(playIcon, null, outerRect, null);
            // Integer math, drawn clockwise from 12 o'clock: progress 30 of duration 120 gives 30
            // * 360 / 120 = 90 degrees.
            float sweepAngle = progress * 360 / duration;
            canvas.drawArc(innerRect, -90, sweepAngle, false, paint);
        } else {
            canvas.drawBitmap(pauseIcon, null, outerRect, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The side is the smaller dimension: 200 by 120 becomes 120 by 120.
        int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(width, width);

        int stroke = DensityUtils.dip2px(getContext(), 2);
        paint.setStrokeWidth(stroke);

        outerRect.set(0, 0, width, width);
        // A stroke is centred on its path, so insetting by half its width keeps the ring inside
        // the view.
        stroke = stroke / 2;
        innerRect.set(stroke, stroke, width - stroke, width - stroke);
    }

    public AudioProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int progress = 0;
    /**
     * Starts at 1, and setDuration ignores values of 0 or less, so onDraw never divides by zero.
     */
    private int duration = 1;

    public void setDuration(int duration) {
        if (duration <= 0) {
            return;
        }
        this.duration = duration;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        setState(STATE_PLAY);
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // An unchanged state skips the redraw.
        if (this.state == state) {
            return;
        }
        this.state = state;
        postInvalidate();
    }
}
