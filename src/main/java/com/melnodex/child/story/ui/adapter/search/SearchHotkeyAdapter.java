/*
 * Hot-key cells for a grid: each cell is a centred, single-line TextView built in code and bound
 * to the item's key.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Hot-key grid of the search page (its header view holds hot keys, history and stars).
 */
public class SearchHotkeyAdapter extends BaseQuickAdapter<SearchHotkeyItem, BaseViewHolder> {

    public SearchHotkeyAdapter(List<SearchHotkeyItem> data) {
        super(data);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        TextView cell = new TextView(parent.getContext());
        // 8dp is converted to pixels and truncated, e.g. density 2.625 gives 21.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        cell.setSingleLine(true);
        // RecyclerView layout params with MATCH_PARENT width make each cell fill its grid column.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return createBaseViewHolder(cell);
    }

    /**
     * The cast to TextView holds because onCreateDefViewHolder makes the cell itself the item
     * view; a null key shows empty text.
     */
    @Override
    protected void convert(BaseViewHolder helper, SearchHotkeyItem item) {
        ((TextView) helper.itemView).setText(item.key);
    }
}
