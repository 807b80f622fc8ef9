package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;

import java.util.Iterator;

import callback.BeanFilter;

/**
 * Entry rows of the "Mine" tab (favourites, follows, data package, the user's own items).
 */
public class TabListAdapter extends BaseListAdapter<CommonBean> {

    public TabListAdapter(Context context) {
        super(context);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        setActionListener(listener);
    }

    /** Removes every row the filter accepts; true when any was removed. */
    public boolean removeMatching(BeanFilter<CommonBean> filter) {
        boolean removed = false;
        for (Iterator<CommonBean> it = items.iterator(); it.hasNext(); ) {
            if (filter.accept(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews.Row row = RowViews.row(context, convertView, false);
        CommonBean bean = getItem(position);
        row.title.setText(RowViews.name(bean));
        row.subtitle.setText(bean.episodeCount > 0 ? "共" + bean.episodeCount + "集" : "");
        String cover = RowViews.cover(bean);
        row.cover.setVisibility(cover == null ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().display(row.cover, cover, ImageLoader.options(R.drawable.default_album, 4));
        row.root.setTag(row);
        return row.root;
    }
}
