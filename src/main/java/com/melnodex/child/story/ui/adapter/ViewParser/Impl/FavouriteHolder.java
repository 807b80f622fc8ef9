package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.ui.adapter.ViewParser.ItemViewParser;
import com.melnodex.games.earlyedu.R;

/**
 * Favourite-list row: cover, title, VIP mark, episode count and the favourite button (id fav_btn).
 */
public class FavouriteHolder extends ItemViewParser {
    public ImageView cover;
    public TextView title;
    public ImageView vipMark;
    public TextView episodes;
    public ImageView favouriteIcon;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        Context c = inflater.getContext();
        float d = c.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(c);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding((int) (12 * d), (int) (8 * d), (int) (12 * d), (int) (8 * d));
        root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView coverView = new ImageView(c);
        coverView.setId(R.id.iv_cover);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(coverView, new LinearLayout.LayoutParams((int) (64 * d), (int) (64 * d)));
        LinearLayout texts = new LinearLayout(c);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding((int) (8 * d), 0, 0, 0);
        TextView titleView = new TextView(c);
        titleView.setId(R.id.tv_title);
        titleView.setSingleLine(true);
        texts.addView(titleView);
        LinearLayout line = new LinearLayout(c);
        line.setGravity(Gravity.CENTER_VERTICAL);
        ImageView vip = new ImageView(c);
        vip.setImageResource(R.drawable.ic_tag_vip);
        line.addView(vip);
        TextView count = new TextView(c);
        line.addView(count);
        texts.addView(line);
        root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView fav = new ImageView(c);
        fav.setId(R.id.fav_btn);
        fav.setScaleType(ImageView.ScaleType.CENTER);
        root.addView(fav, new LinearLayout.LayoutParams((int) (40 * d), (int) (40 * d)));
        vip.setTag("vip");
        count.setTag("episodes");
        return root;
    }

    @Override
    public void parse(View root) {
        cover = root.findViewById(R.id.iv_cover);
        title = root.findViewById(R.id.tv_title);
        favouriteIcon = root.findViewById(R.id.fav_btn);
        vipMark = root.findViewWithTag("vip");
        episodes = root.findViewWithTag("episodes");
    }
}
