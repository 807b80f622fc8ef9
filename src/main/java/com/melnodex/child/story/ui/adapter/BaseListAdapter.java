/*
 * Keeps the items in a PagedList and maps it onto a ListView or GridView through BaseAdapter;
 * subclasses override getView and use context, inflater and clickListener. setData, addList,
 * setActionListener and refresh redraw by themselves, while removeItem and clearItems do not, so
 * their callers must call refresh afterwards. getList and getItems both hand out the live list,
 * not a copy.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnodex.child.story.data.PagedList;

import java.util.List;

/**
 * ListView/GridView adapter over a list of items. Row buttons report to the action listener with
 * the row position as their tag.
 */
public class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * Starts empty rather than null, so getCount is 0 before any data arrives.
     */
    protected PagedList<T> items = new PagedList<>();
    protected View.OnClickListener clickListener;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** Replaces the items (the list is copied). */
    public void setData(List<? extends T> data) {
        // A fresh list means later changes to the caller's list do not show here; hasMore is
        // copied only from a PagedList source.
        items = new PagedList<>();
        if (data != null) {
            items.addAll(data);
            if (data instanceof PagedList) {
                items.setHasMore(((PagedList<?>) data).HasMore());
            }
        }
        notifyDataSetChanged();
    }

    public void setList(List<? extends T> data) {
        setData(data);
    }

    /**
     * Appends without touching the hasMore flag.
     */
    public void addList(List<? extends T> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public PagedList<T> getList() {
        return items;
    }

    public PagedList<T> getItems() {
        return items;
    }

    /**
     * Out of range returns false and leaves the list as it was.
     */
    public boolean removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return false;
        }
        items.remove(position);
        return true;
    }

    public void clearItems() {
        items.clear();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Listener of the row buttons. */
    public void setActionListener(View.OnClickListener listener) {
        // A redraw is needed because rows attach the listener only while getView binds them.
        clickListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public T getItem(int position) {
        // Returns null out of range; subclasses use the result without a null check.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews.Row row = RowViews.row(context, convertView, false);
        T item = getItem(position);
        row.title.setText(item == null ? "" : String.valueOf(item));
        return row.root;
    }
}
