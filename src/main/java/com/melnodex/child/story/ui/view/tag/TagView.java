/*
 * Draws a row of tag badges as one strip. onMeasure derives a scale from the measured height and
 * sizes the width to fit the tags. renderTags stitches the tags' left and right bitmaps into an
 * offscreen bitmap, and onDraw masks that strip through a rounded rectangle. A layout pass has to
 * run after setTags, because renderTags relies on the width, height and scale set in onMeasure.
 */
package com.melnodex.child.story.ui.view.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;

import java.util.ArrayList;
import java.util.List;

public class TagView extends View {

    private static final String TAG = TagView.class.getSimpleName();

    private Rect srcRect;
    private Rect destRect;

    private Paint paint;

    private int width, height;

    private List<TagType> tags = new ArrayList<>();

    private Path clipPath;
    private RectF roundRect;
    private float radius = 0;
    private PorterDuffXfermode xfermode;
    /**
     * Pairs of x and y corner radii; init gives radius only to the first pair, the top-left
     * corner.
     */
    private float radii[] = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    private float scale = 1.0f;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagView);
        // Index 0 is the first TagView styleable attribute. It is read before init because init
        // copies radius into radii.
        if (a.hasValue(0)) {
            radius = a.getDimension(0, 0);
        }
        a.recycle();

        init();
    }

    private boolean hasTags() {
        return tags != null && tags.size() > 0;
    }

    private Bitmap renderTags() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // A single tag uses only its right bitmap, cropped past its leading edge and stretched
        // over the whole view.
        if (tags.size() == 1) {
            Bitmap r = tags.get(0).getBitmapR(getResources());
            int shift = (int) (TagType.WIDTH_EDGE * tags.get(0).getRatio());
            srcRect.set(shift, 0, r.getWidth(), r.getHeight());
            destRect.set(0, 0, width, height);
            canvas.drawBitmap(r, srcRect, destRect, paint);

        } else {
            int left = 0;
            int right = 0;
            for (int i = 0; i < tags.size(); i++) {
                TagType tag = tags.get(i);
                if (i == tags.size() - 1) {
                    // The last tag's right bitmap fills from the current left to the full width,
                    // absorbing any leftover rounding.
                    Bitmap r = tag.getBitmapR(getResources());
                    srcRect.set(0, 0, r.getWidth(), r.getHeight());
                    destRect.set(left, 0, width, height);
                    canvas.drawBitmap(r, srcRect, destRect, paint);
                    Logger.d(TAG, this + "pos: " + i + " left: " + left + " right: " + width);
                } else if (i == 0) {
                    Bitmap l = tag.getBitmapL(getResources());

                    // The first tag's left bitmap is cut from design x 12 to 102, dropping its
                    // leading edge; at ratio 2 that is source x 24 to 204.
                    int sl = (int) (TagType.WIDTH_EDGE * tag.getRatio());
                    int sr = (int) ((TagType.WIDTH_EDGE * 2 + TagType.WIDTH_L) * tag.getRatio());
                    srcRect.set(sl, 0, sr, l.getHeight());

                    right = left + (int) ((TagType.WIDTH_EDGE + TagType.WIDTH_L) * scale);
                    destRect.set(left, 0, right, height);
                    canvas.drawBitmap(l, srcRect, destRect, paint);
                    Logger.d(TAG, this + "pos: " + i + " left: " + left + " right: " + right);
                    // Advances by WIDTH_L minus one pixel, so the next segment overlaps this one's
                    // trailing edge and truncation leaves no gap. At scale 1 the first tag covers
                    // 0..90 and the next starts at 77.
                    left = left + (int) (TagType.WIDTH_L * scale) - 1;
                } else {
                    Bitmap l = tag.getBitmapL(getResources());
                    // Middle tags keep both edges: source 0..102 design units drawn 102 * scale
                    // wide, then an advance of 90 * scale - 1.
                    srcRect.set(0, 0, (int) ((TagType.WIDTH_EDGE * 2 + TagType.WIDTH_L) * tag.getRatio()), l.getHeight());
                    right = left + (int) ((TagType.WIDTH_EDGE * 2 + TagType.WIDTH_L) * scale);
                    destRect.set(left, 0, right, height);
                    canvas.drawBitmap(l, srcRect, destRect, paint);
                    Logger.d(TAG, this + "pos: " + i + " left: " + left + " right: " + right);
                    left = left + (int) ((TagType.WIDTH_EDGE + TagType.WIDTH_L) * scale) - 1;
                }
            }
        }

        return bitmap;
    }

    private Bitmap renderMask() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // Opaque white, so DST_IN keeps the strip wherever the rounded rectangle is drawn.
        paint.setColor(0xffffffff);
        clipPath.addRoundRect(roundRect, radii, Path.Direction.CCW);
        canvas.drawPath(clipPath, paint);

        return bitmap;
    }

    private void init() {

        paint = new Paint();
        paint.setAntiAlias(true);

        destRect = new Rect();
        srcRect = new Rect();

        clipPath = new Path();
        roundRect = new RectF();

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        if (radius > 0) {
            radii[0] = radius;
            radii[1] = radius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasTags()) {
            return;
        }

        // The tags and the mask composite inside this view-sized layer, and restore blends the
        // result onto the canvas.
        roundRect.set(0, 0, width, height);
        canvas.saveLayer(roundRect, null);
        Bitmap bitmapTag = renderTags();
        canvas.drawBitmap(bitmapTag, 0, 0, paint);

        Bitmap bitmapMask = renderMask();
        // DST_IN keeps the strip only where the mask has alpha, which clips it to the rounded
        // corner. The xfermode is cleared afterwards so later draws with this paint are normal.
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmapMask, 0, 0, paint);
        paint.setXfermode(null);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int c = getMeasuredHeight();
        int r = getMeasuredWidth();

        if (hasTags()) {
            // A height of 96 gives scale 2; with three tags the width is (105 + 2 * (12 + 78)) * 2
            // = 570. Without tags the super-measured size stands.
            scale = 1.0f * c / TagType.HEIGHT;
            r = (int) ((tags.size() == 1 ? TagType.WIDTH_R : (TagType.WIDTH_R + (tags.size() - 1) * (TagType.WIDTH_EDGE + TagType.WIDTH_L))) * scale);
        }

        width = r;
        height = c;
        setMeasuredDimension(width, height);
    }

    /**
     * Keeps the given list itself, not a copy. requestLayout reruns onMeasure so width and scale
     * match the new count. A null list draws nothing.
     */
    public void setTags(List<TagType> tags) {
        this.tags = tags;
        requestLayout();
    }
}
