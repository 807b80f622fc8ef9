package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

/** Stand-in for MagicIndicator's line indicator: a rounded line under the current title. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float lineHeight;
    private int mode = MODE_MATCH_EDGE;
    private List<Integer> colors;
    private List<PositionData> positions;
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0, 0);
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        int last = positions.size() - 1;
        PositionData cur = positions.get(Math.min(position, last));
        PositionData next = positions.get(Math.min(position + 1, last));
        boolean wrap = mode == MODE_WRAP_CONTENT;
        float left = lerp(wrap ? cur.mContentLeft : cur.mLeft, wrap ? next.mContentLeft : next.mLeft);
        float right = lerp(wrap ? cur.mContentRight : cur.mRight, wrap ? next.mContentRight : next.mRight);
        if (colors != null && !colors.isEmpty()) {
            // Colors jump from title to title here; MagicIndicator blends the current and next
            // entries by the scroll offset.
            paint.setColor(colors.get(position % colors.size()));
        }
        rect.set(left, getHeight() - lineHeight, right, getHeight());
        // Ends are always rounded to half the line height here; the library uses a settable radius
        // that is zero by default.
        canvas.drawRoundRect(rect, lineHeight / 2, lineHeight / 2, paint);
    }

    private float lerp(float from, float to) {
        return from + (to - from) * offset;
    }
}
