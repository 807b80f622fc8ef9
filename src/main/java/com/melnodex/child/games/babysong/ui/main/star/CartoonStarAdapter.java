/*
 * Binds CommonBean items into a grid of cells, each with a cover image, a title and a history
 * marker, on top of a header/footer RecyclerView adapter. Each cell is inflated from the star grid
 * layout and wrapped in a VideoHolder. The marker is shown when the item's id is in the id set
 * supplied through setHistoryIds. The set is read at bind time, so a new set takes effect as rows
 * are next bound.
 */
package com.melnodex.child.games.babysong.ui.main.star;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.ui.utils.ViewHolder;

import java.util.HashSet;
import java.util.Set;

public class CartoonStarAdapter extends RecyclerHeaderFooterAdapter<CommonBean> {

    private boolean showTag = true;
    /**
     * Holds the caller's set reference as given, not a copy. isInHistory reads it on every bind.
     */
    private Set<Integer> historyIds = new HashSet<>();

    public CartoonStarAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_star, parent,
                false);
        VideoHolder holder = new VideoHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        bindItem((VideoHolder) holder, i);
    }

    private void bindItem(VideoHolder holder, int position) {

        final CommonBean item = getItem(position);
        // A missing item hides the cell with INVISIBLE rather than GONE, so it keeps its grid slot
        // and neighbouring cells do not shift.
        if (item == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);

        // The bound index is written both into the bean and into the view tag, so either one
        // carries the position this cell was last bound at.
        item.position = position;
        ImageLoader.getInstance().display(holder.coverView, item.imageUrl, ImageLoader.options(0, 3));
        holder.titleView.setText(item.title);

        holder.itemView.setTag(position);
        bindClickListener(holder.itemView, position);

        // Both branches set visibility because holders are recycled; without the GONE branch, a
        // marker from an earlier item would stay on the reused cell.
        if (isInHistory(item)) {
            holder.historyView.setVisibility(View.VISIBLE);
        } else {
            holder.historyView.setVisibility(View.GONE);
        }
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView titleView;
        public ImageView historyView;

        public VideoHolder(View convertView) {
            super(convertView);

            coverView = (ImageView) ViewHolder.get(convertView, R.id.iv_cover);
            titleView = (TextView) ViewHolder.get(convertView, R.id.item_title);
            historyView = (ImageView) ViewHolder.get(convertView, R.id.iv_his);
        }

    }

    public boolean isInHistory(CommonBean item) {
        // Returns false when the set or the item is null. For example, with ids {5, 7} an item
        // with id 7 is shown as history and an item with id 6 is not.
        return historyIds != null && item != null &&
                historyIds.contains(item.id);
    }

    public void setShowTag(boolean show) {
        showTag = show;
    }

    public void setHistoryIds(Set<Integer> ids) {
        historyIds = ids;
    }
}
