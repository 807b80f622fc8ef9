/*
 * Shows a user's introduction in a padded, full-width TextView made in code; onBindViewHolder
 * writes the summary of the item at that position, or a fixed placeholder when the summary is null
 * or empty.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;

/**
 * The intro tab of a user home page: one row with the introduction text.
 */
public class UserIntroAdapter extends RecyclerHeaderFooterAdapter<CommonBean> {

    public UserIntroAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The subclass is empty because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommonBean bean = getItem(position);
        // Binds only when an item exists and the holder's view is a TextView; other holders are
        // left unchanged.
        if (bean != null && holder.itemView instanceof TextView) {
            ((TextView) holder.itemView).setText(TextUtils.isEmpty(bean.summary) ? "这个人很懒，什么都没有写" : bean.summary);
        }
    }
}
