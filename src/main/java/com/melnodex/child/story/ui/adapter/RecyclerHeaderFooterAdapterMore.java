/*
 * Handles header and footer views the same way as RecyclerHeaderFooterAdapter, and adds
 * setFooterShown for dropping the footer. View types 0 and 1 get a FixedViewHolder around the
 * stored view or an empty placeholder, and other types come from createContentViewHolder.
 * onBindViewHolder here binds nothing, so subclasses that display content override it.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerHeaderFooterAdapterMore<T> extends RecyclerViewAdapter<RecyclerView.ViewHolder, T> {
    private View footerView;
    private View headerView;

    public abstract RecyclerView.ViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    protected View getFooterView() {
        return this.footerView == null ? new View(this.context) : this.footerView;
    }

    public boolean hasFooter() {
        return this.footerView != null && this.footerCount > 0;
    }

    public void setFooterShown(boolean isShown) {
        // Passing false drops both the footer view and its slot. Passing true does nothing, so a
        // removed footer comes back only through setFooterView.
        if (!isShown) {
            this.removeFooter();
        }
    }


    protected View getHeaderView() {
        return this.headerView == null ? new View(this.context) : this.headerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only evaluates the view type; no view is filled here.
        getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (viewType == 0) {
            View headerView = this.getHeaderView();
            return new FixedViewHolder(headerView);
        } else if (viewType == 1) {
            View footerView = this.getFooterView();
            return new FixedViewHolder(footerView);
        } else {
            return this.createContentViewHolder(inflater, parent, viewType);
        }
    }

    @Override
    public void removeFooter() {
        // Clearing the view first makes hasFooter return false even before the slot count drops.
        this.footerView = null;
        super.removeFooter();
    }

    public void setFooterView(View view) {
        this.footerView = view;
        // A second call swaps the view without adding another slot.
        if (this.footerCount == 0) {
            this.addFooter();
        }
    }

    public void setHeaderView(View view) {
        this.headerView = view;
        if (this.headerCount == 0) {
            this.addHeader();
        }
    }

    public RecyclerHeaderFooterAdapterMore(Context context) {
        super(context);
    }

}
