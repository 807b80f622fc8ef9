/*
 * Adds a pull-down stretch at the top of a RecyclerView. It tracks its own scroll offset from
 * onScrolled deltas. When the list sits at or above its top and the finger moves down, the drag
 * becomes top padding, capped at scrollOverHeight. On release the padding animates back to 0 in
 * 400 ms while the registered listener is fed a negative scrollY. A scrollOverHeight of 0 turns
 * the feature off.
 */
package com.melnodex.child.story.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class DuoRecycleView extends RecyclerView {
    public DuoRecycleView(Context context) {
        super(context);
        initListener();
    }

    public DuoRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public DuoRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
    }

    /**
     * The maximum pull, in pixels of top padding. A value of 0 leaves touch handling to
     * RecyclerView alone.
     */
    public void setScrollOverHeight(int scrollOverHeight) {
        this.scrollOverHeight = scrollOverHeight;
    }

    private OnScrollListener userScrollListener;
    /**
     * Summed from dy and clamped below at -scrollOverHeight. The bounce sets it to minus the
     * padding and finally to 0.
     */
    private int scrollY = 0;
    private int scrollOverHeight = 0;
    private boolean isAnimating = false;
    private ValueAnimator bounceAnimator = null;
    private boolean isOverScrolling = false;
    private int touchStartY = 0;
    private int lastY = 0;
    private static final int DRAG_DAMPING = 4;

    public int getViewScrollY() {
        return scrollY;
    }

    private void initListener() {
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While bouncing, scroll deltas are neither counted nor forwarded; the animator
                // notifies the listener instead.
                if (isAnimating)
                    return;

                scrollY += dy;

                // Example: scrollOverHeight 100, scrollY 20 and dy -150 give -130, which is
                // clamped to -100.
                if (scrollY <= -scrollOverHeight) {
                    scrollY = -scrollOverHeight;
                }
                if (null != userScrollListener) {
                    userScrollListener.onScrolled(recyclerView, dx, dy);
                }

            }
        });
    }

    public void setListener(OnScrollListener listener) {
        this.userScrollListener = listener;
    }

    private void cancelBounce() {
        if (null != bounceAnimator) {
            bounceAnimator.cancel();
            bounceAnimator.end();
            bounceAnimator = null;
            isAnimating = false;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent e) {
        // Touches are consumed during the bounce so a new drag cannot fight the animation.
        if (isAnimating)
            return true;

        // 为0时不支持过度滑动
        if (scrollOverHeight == 0)
            return super.onTouchEvent(e);

        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int y = (int) e.getY();
                // 下滑进入边界
                if (getViewScrollY() <= 0 && !isOverScrolling) {
                    isOverScrolling = true;
                    touchStartY = (int) e.getY();
                    // Native edge glow is turned off while the padding shows the pull.
                    this.setOverScrollMode(OVER_SCROLL_NEVER);
                }
                // 上滑脱离边界
                if ((y >= touchStartY && getViewScrollY() <= 0) == false && isOverScrolling) {
                    isOverScrolling = false;
                    this.setOverScrollMode(OVER_SCROLL_ALWAYS);
                }

                if (isOverScrolling && !isAnimating && y > lastY) {
                    // A drag 200 px below the start gives 200 / 4 = 50 px of padding, at most
                    // scrollOverHeight.
                    int pullY = (y - touchStartY) / DRAG_DAMPING;
                    pullY = Math.min(scrollOverHeight, pullY);

                    this.setPadding(this.getPaddingLeft(), pullY, this.getPaddingRight(), this.getPaddingBottom());
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (isOverScrolling) {
                    bounceAnimator = ValueAnimator.ofInt(getPaddingTop(), 0);
                    bounceAnimator.setTarget(this);
                    bounceAnimator.setDuration(400).start();
                    isAnimating = true;

                    bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each frame sets the top padding to the animated value and reports
                            // scrollY as its negative, so a listener reading getViewScrollY sees
                            // the stretch shrink.
                            int curVal = (Integer) animation.getAnimatedValue();
                            // Left, right and bottom padding are kept as they are.
                            setPadding(getPaddingLeft(), curVal, getPaddingRight(), getPaddingBottom());
                            if (null != userScrollListener) {
                                scrollY = -curVal;
                                userScrollListener.onScrolled(DuoRecycleView.this, 0, 0);
                            }

                        }
                    });
                    bounceAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When finished, the glow returns, scrollY is reset to 0 and reported
                            // once more, and the stretch state is cleared.
                            isAnimating = false;
                            DuoRecycleView.this.setOverScrollMode(OVER_SCROLL_ALWAYS);

                            if (null != userScrollListener) {
                                scrollY = 0;
                                userScrollListener.onScrolled(DuoRecycleView.this, 0, 0);
                            }

                            isOverScrolling = false;
                            bounceAnimator = null;
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A touch-down at the top records the start point, so the pull is measured from
                // where the finger landed.
                if (getViewScrollY() <= 0 && !isOverScrolling) {
                    isOverScrolling = true;
                    touchStartY = (int) e.getY();
                    this.setOverScrollMode(OVER_SCROLL_NEVER);

                }
                break;
            default:
                break;
        }

        // Every action in the switch still reaches RecyclerView, so normal scrolling continues
        // alongside the padding.
        return super.onTouchEvent(e);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps scrollY in step with explicit scrolls.
        scrollY = y;
        super.scrollTo(x, y);
    }
}
