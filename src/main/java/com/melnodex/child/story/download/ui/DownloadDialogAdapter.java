/*
 * Binds each CommonBean to a grid cell with a title, an image, a VIP badge and a download-state
 * overlay. The overlay is read from the download database on every bind through getStateIcon. So
 * notifyItemChanged or notifyDataSetChanged from the dialog is what makes a newly queued item show
 * its icon. Holder looks up the cell's views once, when it is created.
 */
package com.melnodex.child.story.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;

import entities.DownData;

public class DownloadDialogAdapter extends RecyclerViewAdapter<DownloadDialogAdapter.Holder, CommonBean> {


    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The base class's click wiring is attached per position, and it feeds the dialog's item
        // listener.
        bindClickListener(holder.itemView, position);
        CommonBean bean = getItem(position);
        holder.title.setText(bean.name);
        ImageLoader.getInstance().display(holder.image, bean.pic);

        // 0 means there is no download record for this item.
        int stateIcon = getStateIcon(bean.rid);
        if (stateIcon > 0) {
            holder.shade.setVisibility(View.VISIBLE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(stateIcon);
        } else {
            // INVISIBLE keeps the overlay's space in the cell, while the VIP badge below uses
            // GONE.
            holder.shade.setVisibility(View.INVISIBLE);
            holder.stateIcon.setVisibility(View.INVISIBLE);
        }

        holder.vipIcon.setVisibility(bean.vip ? View.VISIBLE : View.GONE);
    }
    /**
     * Static, so it needs no adapter instance. The record must exist and its resId must match.
     */
    public static int getStateIcon(int resId){
        int icon = 0;
        DownData downData = DbManager.getInstance().getDownDao().getDownData(resId);
        if (downData != null && downData.getResId() == resId) {
            // State 1 gives the downloaded icon, and any other state, 0 included, gives the
            // downloading icon.
            if (downData.getState() == 1) {
                icon = R.drawable.ic_state_download;
            } else {
                icon = R.drawable.ic_state_downloading;
            }
        }
        return icon;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.rv_dialog_download_video, parent, false);
        return new Holder(itemView);

    }

    public DownloadDialogAdapter(Context context) {
        super(context);
    }

    public class Holder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;
        public ImageView stateIcon;
        public View shade;
        /**
         * Private, but still reachable from onBindViewHolder because Holder is an inner class.
         */
        private ImageView vipIcon;

        public Holder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.mine_item_title);
            image = (ImageView) itemView.findViewById(R.id.mine_item_img);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            shade = itemView.findViewById(R.id.v_shade);
            vipIcon=(ImageView)itemView.findViewById(R.id.iv_vip);
        }
    }

}
