/*
 * Shows album rows through RowViews: name, episode count, cover with the album placeholder, and
 * the favourite button bound as the first action with the row position as its tag. Clicks go to
 * the listener set with setActionListener, and the second action button stays hidden.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;

/**
 * Album/sub-album rows: cover, name, episode count and the favourite button (id fav_btn).
 */
public class ItemListAdapter extends BaseListAdapter<CommonBean> {

    public ItemListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews.Row row = RowViews.row(context, convertView, false);
        CommonBean bean = getItem(position);
        row.title.setText(RowViews.name(bean));
        // "共N集" means N episodes in all; a count of 0 or less leaves the line empty.
        row.subtitle.setText(bean.episodeCount > 0 ? "共" + bean.episodeCount + "集" : "");
        ImageLoader.getInstance().display(row.cover, RowViews.cover(bean), ImageLoader.options(R.drawable.default_album, 4));
        // The icon reflects isFavourite only at bind time, so after the listener toggles it the
        // adapter must be refreshed for the icon to change.
        RowViews.action(row.action1, R.id.fav_btn,
                bean.isFavourite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal, position, clickListener);
        row.action2.setVisibility(View.GONE);
        return row.root;
    }
}
