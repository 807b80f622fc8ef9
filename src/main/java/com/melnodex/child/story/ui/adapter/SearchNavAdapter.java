package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;

/**
 * Album/video results of a search shown a few at a time above the audio results: fewer while
 * audio results follow, more when there are none; showMore reveals another batch.
 */
public class SearchNavAdapter extends BaseListAdapter<CommonBean> {
    private static final int STEP = 3;
    private static final int FIRST_WITH_AUDIO = 3;
    private static final int FIRST_WITHOUT_AUDIO = 9;
    private int shown = FIRST_WITH_AUDIO;

    public SearchNavAdapter(Context context) {
        super(context);
    }

    /** The number of audio results shown below decides how many of these show at first. */
    public void setAudioCount(int audioCount) {
        shown = audioCount > 0 ? FIRST_WITH_AUDIO : FIRST_WITHOUT_AUDIO;
        notifyDataSetChanged();
    }

    public boolean canShowMore() {
        return super.getCount() > shown;
    }

    public void showMore() {
        shown += STEP;
        notifyDataSetChanged();
    }

    /** Empties the results for a new search. */
    public void reset() {
        shown = FIRST_WITH_AUDIO;
        clearItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Math.min(super.getCount(), shown);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews.Row cell = RowViews.row(context, convertView, true);
        CommonBean bean = getItem(position);
        cell.title.setText(RowViews.name(bean));
        cell.subtitle.setText(bean.episodeCount > 0 ? "共" + bean.episodeCount + "集" : "");
        ImageLoader.getInstance().display(cell.cover, RowViews.cover(bean), ImageLoader.options(R.drawable.default_album, 4));
        cell.root.setTag(cell);
        return cell.root;
    }
}
