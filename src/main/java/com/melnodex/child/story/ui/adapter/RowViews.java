/*
 * Builds list rows and grid cells in code, with no layout file: a row is horizontal with a 56 dp
 * square cover, a text column that takes the remaining width and two 40 dp action buttons; a cell
 * is vertical with a full-width 96 dp-high cover, the texts below it and no buttons. The Row
 * holder is stored as the root's tag, so row() can return it for a recycled view. action() binds a
 * button, and cover() and name() pick the strings to show from a CommonBean.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;

/**
 * Builds the plain list rows and grid cells of the list adapters: cover, title, subtitle and up to
 * two action buttons.
 */
class RowViews {

    /**
     * In a grid cell action1 and action2 stay null, so action() must only be called on rows.
     */
    static class Row {
        View root;
        ImageView cover;
        TextView title;
        TextView subtitle;
        ImageView action1;
        ImageView action2;
    }

    static int dp(Context c, float v) {
        // Converts dp to pixels with rounding: 96 dp at density 1.33125 is 127.8, plus 0.5
        // truncates to 128.
        return (int) (v * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A row (horizontal) or a grid cell (vertical); convertView is reused when it is a row of the same kind. */
    static Row row(Context c, View convertView, boolean cell) {
        // Reuse is decided by the tag alone, so the holder comes back with the views and contents
        // of its last bind.
        if (convertView != null && convertView.getTag() instanceof Row) {
            return (Row) convertView.getTag();
        }
        Row r = new Row();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(cell ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        root.setGravity(cell ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
        int pad = dp(c, 8);
        root.setPadding(pad, pad, pad, pad);
        // AbsListView parameters are used because the root is a direct child of a ListView or
        // GridView.
        root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        r.cover = new ImageView(c);
        r.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = dp(c, cell ? 96 : 56);
        root.addView(r.cover, new LinearLayout.LayoutParams(cell ? ViewGroup.LayoutParams.MATCH_PARENT : size, size));
        LinearLayout texts = new LinearLayout(c);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Rows indent the texts from the cover on the left; cells put half the padding above them.
        texts.setPadding(cell ? 0 : pad, cell ? pad / 2 : 0, 0, 0);
        r.title = new TextView(c);
        r.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        r.title.setMaxLines(cell ? 2 : 1);
        r.title.setEllipsize(TextUtils.TruncateAt.END);
        r.subtitle = new TextView(c);
        r.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        r.subtitle.setSingleLine(true);
        texts.addView(r.title);
        texts.addView(r.subtitle);
        root.addView(texts, cell ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (!cell) {
            int btn = dp(c, 40);
            r.action1 = new ImageView(c);
            r.action1.setScaleType(ImageView.ScaleType.CENTER);
            r.action2 = new ImageView(c);
            r.action2.setScaleType(ImageView.ScaleType.CENTER);
            root.addView(r.action1, new LinearLayout.LayoutParams(btn, btn));
            root.addView(r.action2, new LinearLayout.LayoutParams(btn, btn));
            // Both buttons stay hidden until action() shows one, so an adapter that never binds a
            // button shows none.
            r.action1.setVisibility(View.GONE);
            r.action2.setVisibility(View.GONE);
        }
        r.root = root;
        // This tag is what row() looks for when it is handed this view to reuse.
        root.setTag(r);
        return r;
    }

    /** Shows an action button with the given id, icon and the row position as tag. */
    static void action(ImageView v, int id, int icon, int position, View.OnClickListener l) {
        // The view id lets one click listener tell the buttons apart by getId(), and the Integer
        // tag gives it the row position.
        v.setVisibility(View.VISIBLE);
        v.setId(id);
        v.setImageResource(icon);
        v.setTag(position);
        v.setOnClickListener(l);
    }

    /**
     * Takes the first non-empty of coverUrl, imgUrl and picUrl, otherwise pic as it is, even if
     * that is empty or null.
     */
    static String cover(CommonBean b) {
        if (!TextUtils.isEmpty(b.coverUrl)) return b.coverUrl;
        if (!TextUtils.isEmpty(b.imgUrl)) return b.imgUrl;
        if (!TextUtils.isEmpty(b.picUrl)) return b.picUrl;
        return b.pic;
    }

    static String name(CommonBean b) {
        // Falls back to title when name is empty, and to "" when both are missing, so the text is
        // never null.
        return TextUtils.isEmpty(b.name) ? (b.title == null ? "" : b.title) : b.name;
    }
}
