/*
 * A single tab cell. It inflates a tab frame holding an icon image, and switches between active
 * and inactive icons through a state-list drawable driven by the selected state. DuoNavigator sets
 * both icons and the position, calls updateIcon once, then toggles select and deselect. The
 * navigator also uses a bare instance, with no icons set, as its sliding indicator.
 */
package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.melnodex.games.earlyedu.R;

public class DuoTag extends FrameLayout {
    /**
     * 标签容器
     */
    private FrameLayout tabView;
    /**
     * 标签ICON
     */
    private ImageView iconView;
    /**
     * 选中态ICON
     */
    protected Drawable icon;
    /**
     * 非选中态ICON
     */
    protected Drawable inactiveIcon;
    /**
     * 当前位置
     */
    protected int position;

    public DuoTag(@NonNull Context context) {
        this(context, null);
    }

    public DuoTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoTag(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Wraps its content in both directions, so the tag is sized by the inflated layout.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View rootView = LayoutInflater.from(context).inflate(R.layout.tablet_navigator_tab_layout, this, true);
        tabView = rootView.findViewById(R.id.navigator_tab);
        iconView = rootView.findViewById(R.id.navigator_tab_icon);
    }

    /**
     * 获取当前位置
     */
    public int getPosition() {
        return position;
    }

    /**
     * 设置选中态ICON资源
     */
    public void setIcon(Drawable drawable) {
        // Wrapped through DrawableCompat so it can be tinted consistently across platform
        // versions.
        this.icon = DrawableCompat.wrap(drawable);
    }

    /**
     * 设置非选中态ICON资源
     */
    public void setInactiveIcon(Drawable drawable) {
        this.inactiveIcon = DrawableCompat.wrap(drawable);
    }

    /**
     * 设置当前位置
     */
    public void setPosition(int position) {
        // Set by DuoNavigator from the item's index, and read back in the click handler to choose
        // the tab.
        this.position = position;
    }

    /**
     * 初始化ICON
     */
    @CallSuper
    public void updateIcon() {
        // Starts unselected, so the inactive icon shows until select() is called.
        iconView.setSelected(false);
        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches. Selected maps to icon, explicitly
        // not selected maps to inactiveIcon, and the empty state set catches anything else.
        stateDrawable.addState(new int[] { android.R.attr.state_selected}, icon);
        stateDrawable.addState(new int[] { -android.R.attr.state_selected}, inactiveIcon);
        stateDrawable.addState(new int[0], inactiveIcon);
        iconView.setImageDrawable(stateDrawable);
    }

    /**
     * 设为选中状态
     */
    public void select() {
        iconView.setSelected(true);
        // The tab frame is flagged too, so any selector on its background follows the icon's
        // state.
        tabView.setSelected(true);
    }

    /**
     * 取消选中状态
     */
    public void deselect() {
        iconView.setSelected(false);
        tabView.setSelected(false);
    }
}
