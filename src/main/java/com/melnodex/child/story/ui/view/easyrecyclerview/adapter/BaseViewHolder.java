package com.melnodex.child.story.ui.view.easyrecyclerview.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of a RecyclerArrayAdapter. The adapter calls setData, which by default calls bindData.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public void setData(T data) {
        bindData(data);
    }

    public void bindData(T data) {
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** Position in the adapter's data list, headers not counted. */
    public int getDataPosition() {
        RecyclerView.Adapter adapter = getBindingAdapter();
        int pos = getBindingAdapterPosition();
        if (adapter instanceof RecyclerArrayAdapter) {
            return pos - ((RecyclerArrayAdapter) adapter).getHeaderCount();
        }
        return pos;
    }
}
