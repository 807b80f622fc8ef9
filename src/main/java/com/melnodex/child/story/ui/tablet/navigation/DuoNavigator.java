/*
 * A scrollable tab bar. Callers add TabItem entries and may set the indicator colour, animation,
 * duration and listener, then call build(). build() creates one DuoTag per item and quietly
 * selects the first. Tag clicks, select and selectTab all go through updateSelection. It either
 * applies the change at once through setCurrentTab or slides a separate indicator view from the
 * old tag to the new one, committing the change when the slide ends. selectedPosition, the
 * animating flag and the tracked scroll offset are shared across these paths. Listener callbacks
 * go out through dispatchTabSelected, and never for the default selection made by build().
 */
package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.earlyedu.R;

import java.util.ArrayList;

public class DuoNavigator extends FrameLayout {
    private final static String TAG = "DuoNavigator";
    /**
     * Position返回值，无效位置
     */
    public final int noPosition = -1;
    /**
     * 切换动画时间，单位：毫秒
     */
    private final int baseDuration = 100;
    private LinearLayout tabContainer;
    private ObservableScrollView tabScroll;//滚动布局
    /**
     * tab栏容器
     */
    private FrameLayout containerLayout;
    private FrameLayout overlayLayout;
    /**
     * Items are kept in insertion order. A tag's position is its index here, so listener positions
     * match this list.
     */
    private ArrayList<TabItem> items;
    /**
     * TAG列表
     */
    private ArrayList<DuoTag> tags;
    /**
     * 选中位置
     */
    private int selectedPosition;
    /**
     * 滚动移动的Y
     */
    private float scrollOffset;
    /**
     * 滚动中y坐标，受scroll影响
     */
    private int scrollY;
    /**
     * 是否采用动画过渡
     */
    private boolean animationEnabled = false;
    /**
     * 是否正在进行动画
     */
    private boolean animating = false;
    /**
     * 过渡动画的时间
     */
    private int animationDuration = baseDuration;
    /**
     * 指示器颜色
     */
    private int indicatorColor = Color.WHITE;
    /**
     * 指示器视图
     */
    private View indicator;
    /**
     * 回调函数
     */
    private OnTabSelectedListener tabSelectedListener;

    public DuoNavigator(@NonNull Context context) {
        this(context, null);
    }

    public DuoNavigator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoNavigator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items = new ArrayList<>();
        tags = new ArrayList<>();
        initView(context);
    }

    /**
     * 添加一项Tag
     */
    public DuoNavigator addItem(@NonNull TabItem item) {
        items.add(item);
        return this;
    }

    /**
     * 添加多项Tag
     */
    public DuoNavigator addItems(@NonNull ArrayList<TabItem> items) {
        this.items.addAll(items);
        return this;
    }

    /**
     * 设置是否使用动画过渡
     */
    public DuoNavigator setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
        return this;
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View rootView = LayoutInflater.from(context).inflate(R.layout.tablet_navigator_layout, this, true);
        containerLayout = rootView.findViewById(R.id.navigator_container);
        overlayLayout = rootView.findViewById(R.id.navigator_overlay);
        tabContainer = rootView.findViewById(R.id.navigator_tab_container);
        tabScroll = rootView.findViewById(R.id.navigator_tab_scroll);
        tabScroll.setOnScrollChangeListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                scrollY = y;
            }
        });
        // Uses the view bounds as the outline, and lets children draw into the padding area.
        setOutlineProvider(ViewOutlineProvider.BOUNDS);
        setClipToPadding(false);
    }

    /**
     * 生成构建NavigatorTag
     */
    private void addTabView(TabItem item) {
        DuoTag tag = new DuoTag(getContext());
        tag.setIcon(item.getIcon(getContext()));
        tag.setInactiveIcon(item.getInactiveIcon(getContext()));
        // indexOf returns the first match, so adding the same TabItem object twice gives both tags
        // the first index.
        tag.setPosition(items.indexOf(item));
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks pass forceUpdate false and fromUser true. They animate when animation is
                // enabled, and report reselect, select or unselect to the listener.
                updateSelection(((DuoTag) view).getPosition(), false, true, false);
            }
        });
        // Must come after both icon setters, because updateIcon builds its state drawable from
        // them.
        tag.updateIcon();
        tags.add(tag);
        tabContainer.addView(tag);
    }

    /**
     * 渲染所有资源
     */
    public void build() {
        // Reset first so that the initial updateSelection(0, ...) sees a change from noPosition to
        // 0 and paints tag 0.
        selectedPosition = noPosition;
        tags.clear();
        if (animationEnabled) {
            indicator = new DuoTag(getContext());
            indicator.setBackgroundDrawable(new ColorDrawable(indicatorColor));
            indicator.setVisibility(GONE);
            // Inserted at index 0 so it is drawn behind the container's other children.
            containerLayout.addView(indicator, 0);
        }
        // The default selection that follows uses forceUpdate true and fromUser false. Tag 0 is
        // painted without a slide and without any callback.
        for (TabItem item : items) {
            addTabView(item);
        }
        // 设置默认选中项
        updateSelection(0, true, false, false);
    }

    /**
     * 更新选中状态
     */
    private void updateSelection(int newPosition, boolean forceUpdate, boolean fromUser, boolean autoSlide) {
        // A request made while a slide runs is thrown away, not queued.
        if (animating) {
            return;
        }
        int oldPosition = selectedPosition;
        // 被点击项不是选中项
        if (newPosition != oldPosition) {
            // 判断是否启用动画效果
            if (animationEnabled && !forceUpdate) {
                // On this path, selection state and callbacks are deferred to the end of the
                // animation.
                animateIndicator(newPosition, oldPosition, fromUser, autoSlide);
            } else {
                // The immediate path, taken when animation is off or forced. build() forces it, so
                // the first selection never slides from noPosition, which has no tag.
                setCurrentTab(newPosition, oldPosition);
                if (fromUser) {
                    dispatchTabSelected(oldPosition, newPosition, autoSlide);
                }
            }
        } else {
            // Same position again: only a user-originated request produces a callback.
            if (fromUser) {
                dispatchTabSelected(oldPosition, newPosition, autoSlide);
            }
        }
    }

    /**
     * 处理TAG切换时移动效果动画逻辑
     */
    private void animateIndicator(int newPosition, int oldPosition, boolean fromUser, boolean autoSlide) {
        // oldPosition is used as a list index here. That holds once build() has set a first
        // selection.
        DuoTag oldItem = tags.get(oldPosition);
        DuoTag newItem = tags.get(newPosition);
        // Clears the old tag's coloured background, so only the moving indicator shows colour
        // during the slide.
        oldItem.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        indicator.setVisibility(VISIBLE);
        // The Y deltas are shifted by the scroll offset. A tag at y=400 with scrollY=150 starts
        // the slide at 250.
        TranslateAnimation translation = new TranslateAnimation(
                oldItem.getX(),
                newItem.getX(),
                oldItem.getY() - scrollY,
                newItem.getY() - scrollY
        );
        translation.setDuration(animationDuration);
        translation.setInterpolator(new AccelerateDecelerateInterpolator());
        translation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag goes up only once the slide actually starts.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Order matters here. The indicator is hidden, the selection is committed (which
                // colours the new tag), and the flag is cleared so the listener can select again.
                // Only then is the listener notified.
                indicator.setVisibility(GONE);
                setCurrentTab(newPosition, oldPosition);
                animating = false;
                if (fromUser) {
                    dispatchTabSelected(oldPosition, newPosition, autoSlide);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        indicator.startAnimation(translation);
    }

    /**
     * 执行点击后回调方法
     */
    private void dispatchTabSelected(int oldPosition, int newPosition, boolean autoSlide) {
        if (tabSelectedListener != null) {
            // A programmatic selection (select, or selectTab with true) reports only
            // onTabSelected, even when the position is unchanged, and never an unselect.
            if (autoSlide) {
                // 程序触发
                tabSelectedListener.onTabSelected(newPosition);
            } else {
                // For clicks, tapping the current tag yields onTabReselected. A new tag yields
                // onTabSelected followed by onTabUnselected for the old one.
                if (oldPosition == newPosition) {
                    // 新旧位置一致
                    tabSelectedListener.onTabReselected(oldPosition);
                } else {
                    // 新旧位置不一致，则需要关闭旧项的选中状态/发出点击事件
                    tabSelectedListener.onTabSelected(newPosition);
                    // Skipped on the first real selection, where there is no previous tab.
                    if (oldPosition != noPosition) {
                        tabSelectedListener.onTabUnselected(oldPosition);
                    }
                }
            }
        }
    }

    /**
     * 选中指定Navigator视图
     */
    private void setCurrentTab(int newPosition, int oldPosition) {
        // The old tag is touched only when it is a real index into tags.
        if (oldPosition != noPosition && oldPosition < tags.size()) {
            // 关闭已选中项的选中状态
            tags.get(oldPosition).deselect();
            tags.get(oldPosition).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Out-of-range positions leave every tag unpainted.
        if (newPosition >= 0 && newPosition < tags.size()) {
            tags.get(newPosition).select();
            tags.get(newPosition).setBackgroundDrawable(new ColorDrawable(indicatorColor));
        }
        // Stored even when newPosition is outside the tags range, in which case no tag shows as
        // selected.
        selectedPosition = newPosition;
    }

    /**
     * 选中指定Navigator
     */
    public void select(int position) {
        // Passes fromUser true, which also sets autoSlide, so the listener receives
        // onTabSelected(position) alone.
        selectTab(position, true);
    }

    /**
     * 选中指定Navigator
     */
    public void selectTab(int position, boolean fromUser) {
        // fromUser doubles as autoSlide. With false the change is still applied, animated if
        // enabled, but no callback fires.
        updateSelection(position, false, fromUser, fromUser);
    }

    /**
     * 设置指示器颜色
     */
    public DuoNavigator setIndicatorColor(int color) {
        // Read by build() and setCurrentTab, so it must be set before build() to colour the
        // indicator.
        this.indicatorColor = color;
        return this;
    }

    /**
     * 设置动画时间
     */
    public DuoNavigator setAnimationDuration(int duration) {
        // In milliseconds. It applies to slides that start after the call.
        this.animationDuration = duration;
        return this;
    }

    /**
     * 设置回调函数
     */
    public void setTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * 回调接口
     */
    public interface OnTabSelectedListener {
        /**
         * 当TAB项被选中时调用
         */
        void onTabSelected(int position);

        /**
         * 当TAB项取消选中时调用
         */
        void onTabUnselected(int position);

        /**
         * 当已经处于选中时再次点击TAG项，会调用该函数
         */
        void onTabReselected(int position);
    }

    /**
     * 回调适配器
     */
    static public class TabSelectedAdapter implements OnTabSelectedListener {
        /**
         * No-op implementations, so callers override only the callbacks they need.
         */
        @Override
        public void onTabSelected(int position) {
        }

        @Override
        public void onTabUnselected(int position) {
        }

        @Override
        public void onTabReselected(int position) {
        }
    }
}
