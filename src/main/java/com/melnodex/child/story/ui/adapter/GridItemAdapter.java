/*
 * Shows CommonBean items as grid cells built by RowViews in cell form, with name and cover, and
 * caps getCount so a grid shows only the first maxCount items of a longer list. Type decides the
 * placeholder image and whether the episode count is shown under the name.
 */
package com.melnodex.child.story.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;

/**
 * Grid cells (cover and name) of at most maxCount items of a category.
 */
public class GridItemAdapter extends BaseListAdapter<CommonBean> {
    public enum Type {
        Audio, Video
    }

    private final int maxCount;
    private final CommonBean parent;
    private final Type type;

    /** maxCount 0 shows all items. */
    public GridItemAdapter(Activity activity, int maxCount, CommonBean parent, Type type) {
        super(activity);
        this.maxCount = maxCount;
        this.parent = parent;
        this.type = type;
    }

    @Override
    public int getCount() {
        int n = super.getCount();
        // With 10 items and maxCount 6 the grid shows 6; with 4 items it shows 4; a maxCount of 0
        // or less shows every item.
        return maxCount > 0 ? Math.min(n, maxCount) : n;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        RowViews.Row cell = RowViews.row(context, convertView, true);
        CommonBean bean = getItem(position);
        cell.title.setText(RowViews.name(bean));
        // Audio cells with a positive episodeCount show "共N集" (N episodes in all), e.g. 12 gives
        // "共12集"; video cells leave the line empty.
        cell.subtitle.setText(type == Type.Audio && bean.episodeCount > 0 ? "共" + bean.episodeCount + "集" : "");
        ImageLoader.getInstance().display(cell.cover, RowViews.cover(bean),
                ImageLoader.options(type == Type.Audio ? R.drawable.ic_audio_rec_default : R.drawable.default_album, 4));
        return cell.root;
    }
}
