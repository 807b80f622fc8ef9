/*
 * Shows search-history keywords as wrapping chips: setItems copies the strings into a new
 * PagedList given to setDataList, onCreateViewHolder builds each chip with Flexbox layout params,
 * and onBindViewHolder sets the chip's text and wires the inherited click handling.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;

import java.util.List;

/**
 * Keyword chips (search history) laid out by a FlexboxLayoutManager; a tap reports the position to the item click listener.
 */
public class SimpleHotkeyAdapter extends RecyclerViewAdapter<SimpleHotkeyAdapter.Holder, String> {

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    public SimpleHotkeyAdapter(Context context) {
        super(context);
    }

    /** Replaces the chips. */
    public void setItems(List<String> items) {
        // The strings are copied into a fresh list, so later changes to the caller's list are not
        // seen; null gives an empty list.
        PagedList<String> list = new PagedList<>();
        if (items != null) {
            list.addAll(items);
        }
        setDataList(list);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView chip = new TextView(context);
        // Sizes are the dp value times density, truncated to int, e.g. 12dp at density 2.625 is
        // 31.5 and becomes 31.
        float d = context.getResources().getDisplayMetrics().density;
        chip.setPadding((int) (12 * d), (int) (6 * d), (int) (12 * d), (int) (6 * d));
        // Flexbox layout params let the FlexboxLayoutManager wrap the chips and honour the 4dp
        // margins.
        FlexboxLayoutManager.LayoutParams lp = new FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (4 * d), (int) (4 * d), (int) (4 * d), (int) (4 * d));
        chip.setLayoutParams(lp);
        return new Holder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((TextView) holder.itemView).setText(getItem(position));
        // The header count is subtracted so the listener gets a data index, e.g. adapter position
        // 3 with one header reports 2.
        bindClickListener(holder.itemView, position - headerCount);
    }
}
