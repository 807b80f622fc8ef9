/*
 * Builds one equal-width TextView tab per adapter page inside a horizontal LinearLayout, and a tap
 * on a tab calls setCurrentItem. A listener on the pager recolours the selected tab. It also
 * records the scrolled page and fraction, scrolls the strip and invalidates, so onDraw can slide
 * the underline from that tab toward the next. setViewPager must be called once the pager has its
 * adapter, because the tabs are built only there.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** Row of tabs titled from a ViewPager's adapter; taps select pages and an underline follows the scroll. */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int COLOR_SELECTED = 0xFF50A6F8;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final LinearLayout tabs;
    private final Paint indicator = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * Page at the left edge of the current scroll, as reported by onPageScrolled. offset is the 0
     * to 1 fraction of the way toward position + 1.
     */
    private int position;
    private float offset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the tab row stretch to the full width when it fits.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the underline is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        indicator.setColor(COLOR_SELECTED);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int px) {
                position = pos;
                offset = posOffset;
                scrollToTab();
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                updateTabColors(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        buildTabs();
    }

    private void buildTabs() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives an empty strip.
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the tabs.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Matches the underline and colours to the pager's current page, not to page 0.
        position = pager.getCurrentItem();
        updateTabColors(position);
    }

    private void updateTabColors(int selected) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private void scrollToTab() {
        View tab = tabs.getChildAt(position);
        if (tab != null) {
            // Places the moving point at the centre. For a tab with left 300 and width 100, offset
            // 0.5 and strip width 400, this gives 300 + 50 - 150 = 200. The result is clamped at 0
            // for the first tabs.
            int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            scrollTo(Math.max(0, x), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(position);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabs.getChildAt(position + 1);
        if (next != null && offset > 0f) {
            // Interpolates both edges. With the current tab at 0 to 100, the next at 100 to 200
            // and offset 0.25, the bar spans 25 to 125. On the last tab next is null, so the bar
            // stays put.
            left += offset * (next.getLeft() - left);
            right += offset * (next.getRight() - right);
        }
        int h = getHeight();
        // The bar runs along the bottom indicatorHeight pixels, 2dp.
        canvas.drawRect(left, h - indicatorHeight, right, h, indicator);
    }
}
