/*
 * Adds one header view and one footer view on top of RecyclerViewAdapter's position bookkeeping.
 * For view types 0 and 1, onCreateViewHolder wraps the stored header or footer in a
 * FixedViewHolder; every other type goes to the subclass's createContentViewHolder. setHeaderView
 * and setFooterView store the view and open a slot only when none exists, so calling them again
 * just swaps the view for holders created later.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerHeaderFooterAdapter<V> extends RecyclerViewAdapter<RecyclerView.ViewHolder, V> {
    private View footerView;
    private View headerView;

    public abstract RecyclerView.ViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    protected View getFooterView() {
        // With no view set, an empty placeholder View is used, so a slot opened through addFooter
        // alone still has something to show.
        return this.footerView == null ? new View(this.context) : this.footerView;
    }

    public boolean hasFooter() {
        // Needs both a stored view and an open slot; a slot opened with addFooter alone does not
        // count.
        return this.footerView != null && this.footerCount > 0;
    }

    protected View getHeaderView() {
        return this.headerView == null ? new View(this.context) : this.headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (viewType == 0) {
            View headerView = this.getHeaderView();
            return new RecyclerViewAdapter.FixedViewHolder(headerView);
        } else if (viewType == 1) {
            View footerView = this.getFooterView();
            return new RecyclerViewAdapter.FixedViewHolder(footerView);
        } else {
            return this.createContentViewHolder(inflater, parent, viewType);
        }
    }

    @Override
    public void removeFooter() {
        // The view is cleared first, then the base class removes the slot and notifies.
        this.footerView = null;
        super.removeFooter();
    }

    /**
     * Adds a footer slot via addFooter only when none exists yet.
     */
    public void setFooterView(View view) {
        this.footerView = view;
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

    public RecyclerHeaderFooterAdapter(Context context) {
        super(context);
    }
}
