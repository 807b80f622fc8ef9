/*
 * List rows for picking one of the user's albums; each row is a single padded TextView showing the
 * album name and, when positive, its episode count.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

/**
 * The user's own albums to pick one from.
 */
public class AlbumSelectAdapter extends BaseListAdapter<CommonBean> {

    public AlbumSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is reused only when it is a TextView; padding and layout params are
        // set again on every call anyway.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CommonBean album = getItem(position);
        // Items must not be null; an album named Stories with 5 episodes shows Stories（5）, and
        // zero or fewer episodes shows just the name.
        row.setText(album.episodeCount > 0 ? album.name + "（" + album.episodeCount + "）" : album.name);
        return row;
    }
}
