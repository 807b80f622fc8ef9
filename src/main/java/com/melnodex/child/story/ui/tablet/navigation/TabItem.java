/*
 * A plain holder of two drawable resource IDs and a label for one navigator tab. DuoNavigator
 * turns the IDs into Drawables through the package-private getters while building its tags.
 */
package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class TabItem {
    /**
     * ICON资源ID
     */
    private int iconRes;
    /**
     * 非选中态ICON资源ID
     */
    private int inactiveIconRes;
    /**
     * 文字
     */
    private String label;

    public TabItem() {
        super();
    }

    /**
     * Takes the inactive icon first, then the active one, which is the reverse of the
     * three-argument constructor.
     */
    public TabItem( int inactiveIconRes, int iconRes) {
        this.iconRes = iconRes;
        this.inactiveIconRes = inactiveIconRes;
    }

    public TabItem(int iconRes, int inactiveIconRes, String label) {
        this.iconRes = iconRes;
        this.inactiveIconRes = inactiveIconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * 获取选中态ICON
     */
    Drawable getIcon(Context context) {
        // Resolved on each call, so a changed resource ID takes effect the next time tags are
        // built.
        return ContextCompat.getDrawable(context, iconRes);
    }

    public int getInactiveIconRes() {
        return inactiveIconRes;
    }

    /**
     * 获取非选中态ICON
     */
    Drawable getInactiveIcon(Context context) {
        return ContextCompat.getDrawable(context, inactiveIconRes);
    }

    public String getLabel() {
        return label;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setInactiveIconRes(int inactiveIconRes) {
        this.inactiveIconRes = inactiveIconRes;
    }

    /**
     * Stored only. The navigator's tag building does not read the label.
     */
    public void setLabel(String label) {
        this.label = label;
    }
}
