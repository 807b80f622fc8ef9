/*
 * Renders audio CommonBean rows over BaseListAdapter's item list, building each row through
 * RowViews and filling in the name, the duration, any download progress and the cover. Download
 * and share clicks go to the listener set with setActionListener, and each button carries the row
 * position as its tag. setShowDownloadButton and clear redraw at once, and addItems appends
 * through addList, which also redraws.
 */
package com.melnodex.child.story.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;

import java.util.List;

/**
 * Audio rows: number, cover, name, duration and the download and share buttons (ids download_btn,
 * iv_share, tag = row position) reported to the action listener.
 */
public class AudioListAdapter extends BaseListAdapter<CommonBean> {
    /**
     * Fixed at construction; the one-argument constructor turns numbering off and passes no album.
     */
    private final boolean numbered;
    private final CommonBean parent;
    /**
     * On by default; even when true, the album's banList can still hide the button in getView.
     */
    private boolean showDownloadButton = true;

    public AudioListAdapter(Activity activity) {
        this(activity, false, null);
    }

    /** numbered: rows start with their number; parent: the album the rows belong to. */
    public AudioListAdapter(Activity activity, boolean numbered, CommonBean parent) {
        super(activity);
        this.numbered = numbered;
        this.parent = parent;
    }

    public void setShowDownloadButton(boolean show) {
        showDownloadButton = show;
        notifyDataSetChanged();
    }

    public void addItems(List<CommonBean> list) {
        addList(list);
    }

    public void clear() {
        clearItems();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        // A recycled view comes back with whatever an earlier bind set, so every field below is
        // set again on each call.
        RowViews.Row row = RowViews.row(context, convertView, false);
        CommonBean bean = getItem(position);
        String name = RowViews.name(bean);
        // Numbers start at 1: position 0 shows "1. name".
        row.title.setText(numbered ? (position + 1) + ". " + name : name);
        row.title.setEnabled(!bean.unplayable && !bean.notPlayable);
        // duration is in seconds and shown as mm:ss, e.g. 125 gives "02:05"; minutes are not
        // wrapped at 60, so 3725 gives "62:05", and 0 or less shows nothing.
        String sub = bean.duration > 0 ? String.format("%02d:%02d", bean.duration / 60, bean.duration % 60) : "";
        // Progress is added only while downloadState is 1 and strictly between 0 and 100, e.g.
        // "02:05  40%".
        if (bean.downloadState == 1 && bean.downloadProgress > 0 && bean.downloadProgress < 100) {
            sub = sub + "  " + bean.downloadProgress + "%";
        }
        row.subtitle.setText(sub);
        ImageLoader.getInstance().display(row.cover, RowViews.cover(bean), ImageLoader.options(R.drawable.default_story, 4));
        // The lowest bit of the album's banList hides the button: banList 3 hides it, 2 shows it;
        // a null album counts as no ban.
        if (showDownloadButton && (parent == null || (parent.banList & 1) == 0)) {
            // State 2 shows the downloaded icon, 1 the downloading icon, and any other value the
            // plain download icon.
            int icon = bean.downloadState == 2 ? R.drawable.icon_downloaded_dvideo
                    : bean.downloadState == 1 ? R.drawable.ic_state_downloading : R.drawable.icon_download;
            RowViews.action(row.action1, R.id.download_btn, icon, position, clickListener);
        } else {
            // The button is hidden explicitly because a recycled row may have shown it for another
            // item.
            row.action1.setVisibility(View.GONE);
        }
        RowViews.action(row.action2, R.id.iv_share, android.R.drawable.ic_menu_share, position, clickListener);
        return row.root;
    }
}
