/*
 * Shows a staggered grid of video covers in columnCount columns, with each cover keeping its own
 * aspect ratio. The first created holder captures the item layout's side padding. computeItemWidth
 * turns the screen width, column count and that padding into a fixed cell width, and
 * onBindViewHolder scales each cover's height from it. Header and footer views are made full-span
 * when attached, and a tap on a cover reports the item's data index to the item click listener.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewHolder;

public class UserVideoListAdapter extends RecyclerHeaderFooterAdapter<CommonBean> {
    public static class VideoListHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        /**
         * Height from the layout, restored when a bean has no cover size.
         */
        int defaultCoverHeight;

        public VideoListHolder(View itemView) {
            super(itemView);
            cover = (ImageView) ViewHolder.get(itemView, R.id.video_cover);
            defaultCoverHeight = cover.getLayoutParams().height;
        }
    }

    /**
     * -1 means the padding has not yet been read from an inflated item view.
     */
    private int paddingLeft = -1;
    private int paddingRight = -1;
    public int columnCount;
    /**
     * 0 means not yet computed; the first computed width is kept from then on.
     */
    private int itemWidth = 0;

    public UserVideoListAdapter(Context context, int columns) {
        super(context);
        this.columnCount = columns;
    }

    private int computeItemWidth() {
        if (itemWidth == 0) {
            // For example, WIDTH 720, 2 columns and side paddings of 6 each give 360 - 12 = 348
            // with integer division. Once cached, the width ignores later changes to columnCount.
            itemWidth = AppInfo2.WIDTH / columnCount - (paddingLeft + paddingRight);
        }
        return itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // More than two columns picks the alternate item layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(columnCount > 2
                ? R.layout.item_user_video_list_v2 : R.layout.item_user_video_list, parent, false);
        if (paddingLeft == -1 || paddingRight == -1) {
            paddingLeft = view.getPaddingLeft();
            paddingRight = view.getPaddingRight();
        }
        return new VideoListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CommonBean bean = getItem(position);
        // Header and footer positions have no bean, so they return here unbound.
        if (bean == null) {
            return;
        }
        if (getItemViewType(position) == TYPE_ITEM) {
            final VideoListHolder videoHolder = (VideoListHolder) holder;
            ViewGroup.LayoutParams params = ( videoHolder.cover).getLayoutParams();
            // Height follows the cover ratio; for example, 348 wide with a 720x1280 cover gives
            // 618. When either dimension is 0, the layout's original height is restored.
            if (bean.coverHeight != 0 && bean.coverWidth != 0) {
                params.height = (int) (computeItemWidth() * bean.coverHeight * 1.0 / bean.coverWidth);
                ( videoHolder.cover).setLayoutParams(params);
            } else if (params.height != videoHolder.defaultCoverHeight) {
                params.height = videoHolder.defaultCoverHeight;
                ( videoHolder.cover).setLayoutParams(params);
            }
            ImageLoader.getInstance().display(videoHolder.cover, bean.coverUrl);
            if (itemClickListener != null) {
                (videoHolder.cover).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than captured at bind, so rows
                        // inserted above do not make it stale. NO_POSITION means the row is being
                        // removed, and subtracting headerCount gives the data index.
                        int current = videoHolder.getAdapterPosition();
                        if (current == RecyclerView.NO_POSITION) {
                            return;
                        }
                        itemClickListener.onItemClick(current - headerCount, v);
                    }
                });
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Header and footer holders span every column; the cast requires a
        // StaggeredGridLayoutManager.
        if (getItemViewType(holder.getLayoutPosition()) != TYPE_ITEM) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)
                    holder.itemView.getLayoutParams();
            params.setFullSpan(true);
        }
    }
}
