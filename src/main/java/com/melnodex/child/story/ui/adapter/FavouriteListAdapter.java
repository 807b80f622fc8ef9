/*
 * Fills the rows of a list of favourite items. getView builds each row through a ParsedView using
 * one FavouriteHolder parser that the adapter keeps for its lifetime, then bindItem writes the
 * cover, numbered title, favourite state, paid mark and episode count. When the list is empty, the
 * row is returned unbound.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemBinder;
import com.melnodex.child.story.ui.adapter.ViewParser.ParsedView;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.FavouriteHolder;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;

import java.util.Locale;

public class FavouriteListAdapter extends BaseListAdapter<CommonBean>
        implements ItemBinder<FavouriteHolder, CommonBean> {
    private FavouriteHolder favouriteParser;

    public FavouriteListAdapter(Context context) {
        super(context);
        this.favouriteParser = new FavouriteHolder();
    }

    @Override
    public void bindItem(FavouriteHolder viewHolder, CommonBean item, int position) {
        item.position = position;
        ImageLoader.getInstance().display(viewHolder.cover, item.coverUrl);
        // Numbering is one-based: position 0 shows "1. name".
        viewHolder.title.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, item.name));
        viewHolder.favouriteIcon.setImageResource(item.isFavourite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        // All favourite icons share the base class's clickListener, and the tag tells it which row
        // was tapped.
        viewHolder.favouriteIcon.setTag(position);
        viewHolder.favouriteIcon.setOnClickListener(clickListener);
        viewHolder.vipMark.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
        viewHolder.episodes.setText("共" + item.episodeCount + "集");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParsedView<FavouriteHolder> parsedView = new ParsedView.ParsedViewBuilder<FavouriteHolder>()
                .setParser(favouriteParser).build(inflater, convertView, parent);
        if (items == null || items.size() == 0) {
            return parsedView.getView();
        }
        CommonBean bean = getItem(position);
        // bean.position is set here and again in bindItem, both times to the list position.
        bean.position = position;
        bindItem(parsedView.getParser(), bean, position);
        return parsedView.getView();
    }
}
