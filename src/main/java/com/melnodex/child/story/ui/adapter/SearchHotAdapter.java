/*
 * Shows hot search words as single-line, centered TextViews built here without RowViews;
 * updateList replaces the words through setData, which redraws the grid.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;

import java.util.List;

/**
 * Hot search words as grid cells.
 */
public class SearchHotAdapter extends BaseListAdapter<CommonBean> {

    public SearchHotAdapter(Context context) {
        super(context);
    }

    public void updateList(List<CommonBean> list) {
        setData(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is already a TextView; anything else is replaced
        // with a new one.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = RowViews.dp(context, 8);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        cell.setSingleLine(true);
        // Padding, gravity and layout parameters are set on every bind, so new and reused cells
        // look the same.
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cell.setText(RowViews.name(getItem(position)));
        return cell;
    }
}
