/*
 * Base RecyclerView adapter that lays out positions as headerCount header slots, then the items of
 * a PagedList, then footerCount footer slots. getItemViewType and getItem translate an adapter
 * position into that layout, and the mutators shift data indexes by headerCount before notifying
 * so the changes land on the right rows. Clicks go through OnItemClickListener, which
 * bindClickListener attaches view by view.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.child.story.data.PagedList;

import java.util.List;

public abstract class RecyclerViewAdapter<T extends RecyclerView.ViewHolder, V>
        extends RecyclerView.Adapter<T> {
    protected OnItemClickListener itemClickListener;
    protected static int defaultSpanCount = 2;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    protected Context context;

    protected PagedList<V> dataList = new PagedList<>();
    protected View.OnClickListener viewClickListener;
    /**
     * These are counts only; subclasses supply the views for the slots.
     */
    protected int headerCount = 0;
    protected int footerCount = 0;
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_FOOTER = 1;
    protected static final int TYPE_ITEM = 2;

    /**
     * Holder for header and footer views, which have no data to bind.
     */
    class FixedViewHolder extends RecyclerView.ViewHolder {

        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setViewClickListener(View.OnClickListener onClickListener) {
        viewClickListener = onClickListener;
    }


    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindClickListener(View view, final int pos) {
        // With no listener set nothing is attached, so a listener set later only reaches views
        // bound after it.
        if (itemClickListener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(pos, v);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            return TYPE_HEADER;
        }
        // Same as position >= headerCount + size. With one header, three items and one footer,
        // position 0 is the header, 1 to 3 are items and 4 is the footer.
        if (position + 1 > headerCount + dataList.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public RecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void appendItems(List<V> data) {
        if (data != null) {
            // The start is taken before adding, so it points at the first new row: with one header
            // and five items, new rows begin at 6.
            int start = dataList.size() + headerCount;
            dataList.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void insertItems(int pos, List<V> data) {
        // pos is a data index from 0 to size inclusive; empty data or an out-of-range pos is
        // ignored without notifying.
        if (CollectionUtils.isEmpty(data) || pos > dataList.size() || pos < 0) {
            return;
        }
        dataList.addAll(pos, data);
        notifyItemRangeInserted(pos + headerCount, data.size());
    }

    public void setDataList(PagedList<V> list) {
        // A null list keeps the current data but still redraws everything.
        if (list != null) {
            dataList = list;
        }
        notifyDataSetChanged();
    }

    public PagedList<V> getDataList() {
        return dataList;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    @Override
    public int getItemCount() {
        return dataList.size() + headerCount + footerCount;
    }

    public V getItem(int posInGrid) {
        int pos = posInGrid - headerCount;
        // Header and footer positions fall outside the data range and return null.
        if (pos < 0 || pos >= dataList.size()) {
            return null;
        } else {
            return dataList.get(pos);
        }
    }

    public boolean isDataEmpty() {
        return dataList == null || dataList.size() == 0;
    }

    public void addHeader() {
        ++headerCount;
        notifyItemInserted(0);
    }

    public void addFooter() {
        ++footerCount;
        // The count is raised first, so getItemCount() - 1 is the new last position.
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeFooter() {
        if (footerCount > 0) {
            // The position is taken before the count drops, so it is the footer's current last
            // position.
            notifyItemRemoved(getItemCount() - 1);
            --footerCount;
        }
    }
}
