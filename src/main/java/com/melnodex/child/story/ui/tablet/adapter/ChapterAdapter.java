/*
 * Shows the tablet playlist as single-line TextViews reading "number. name", coloured by each
 * item's isPlaying flag. The row buttons' listener goes to the base adapter's action listener.
 */
package com.melnodex.child.story.ui.tablet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

import java.util.List;

/**
 * Rows of the tablet playlist: number and name; the playing row is highlighted.
 */
public class ChapterAdapter extends BaseListAdapter<CommonBean> {
    private static final int PLAYING_COLOR = Color.parseColor("#00d3de");
    private static final int NORMAL_COLOR = Color.parseColor("#3b424c");

    public ChapterAdapter(Context context) {
        super(context);
    }

    public List<CommonBean> getData() {
        return items;
    }

    /** Listener of the row buttons. */
    public void setButtonClickListener(View.OnClickListener listener) {
        setActionListener(listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; any other view is replaced.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp in pixels, for example 24 px at density 2.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setSingleLine(true);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CommonBean bean = getItem(position);
        // Numbering is 1-based: position 2 shows "3. name"; a null item shows only the number.
        row.setText((position + 1) + ". " + (bean == null ? "" : bean.name));
        // Items with isPlaying set get the highlight colour; all others, and null items, get the
        // normal colour.
        row.setTextColor(bean != null && bean.isPlaying ? PLAYING_COLOR : NORMAL_COLOR);
        return row;
    }
}
