package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;

import java.util.List;

/**
 * A user's audio works: album rows first, then song rows. A tap on an album opens it; a song row
 * plays, and its buttons download it or (on one's own page) delete it.
 */
public class UserSongRecyclerAdapter extends RecyclerHeaderFooterAdapter<CommonBean> {

    /** Row actions of the list. */
    public interface SongActionListener {
        void onPlay(CommonBean bean);

        void onDownload(CommonBean bean);

        void onDelete(CommonBean bean);

        void onOpenAlbum(CommonBean bean);
    }

    private final boolean isOwner;
    private int albumCount;
    private SongActionListener actionListener;

    public UserSongRecyclerAdapter(Context context, boolean isOwner) {
        super(context);
        this.isOwner = isOwner;
    }

    public void setActionListener(SongActionListener listener) {
        actionListener = listener;
    }

    /** lists: albums, then songs. */
    public void setLists(List<PagedList<CommonBean>> lists) {
        PagedList<CommonBean> all = new PagedList<>();
        albumCount = 0;
        if (lists != null && lists.size() > 0 && lists.get(0) != null) {
            albumCount = lists.get(0).size();
            all.addAll(lists.get(0));
        }
        if (lists != null && lists.size() > 1 && lists.get(1) != null) {
            all.addAll(lists.get(1));
            all.setHasMore(lists.get(1).HasMore());
        }
        setDataList(all);
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final ImageView download;
        final ImageView delete;

        Holder(View root, ImageView cover, TextView title, ImageView download, ImageView delete) {
            super(root);
            this.cover = cover;
            this.title = title;
            this.download = download;
            this.delete = delete;
        }
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding((int) (12 * d), (int) (8 * d), (int) (12 * d), (int) (8 * d));
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(cover, new LinearLayout.LayoutParams((int) (48 * d), (int) (48 * d)));
        TextView title = new TextView(context);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding((int) (8 * d), 0, 0, 0);
        root.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView download = new ImageView(context);
        download.setImageResource(R.drawable.icon_download);
        root.addView(download, new LinearLayout.LayoutParams((int) (40 * d), (int) (40 * d)));
        ImageView delete = new ImageView(context);
        delete.setImageResource(R.drawable.icon_delete);
        root.addView(delete, new LinearLayout.LayoutParams((int) (40 * d), (int) (40 * d)));
        return new Holder(root, cover, title, download, delete);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof Holder)) {
            return;
        }
        Holder holder = (Holder) viewHolder;
        final CommonBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        final boolean album = position - headerCount < albumCount;
        holder.title.setText(album ? "专辑：" + bean.name : bean.name);
        String cover = !TextUtils.isEmpty(bean.imgUrl) ? bean.imgUrl : !TextUtils.isEmpty(bean.picUrl) ? bean.picUrl : bean.pic;
        ImageLoader.getInstance().display(holder.cover, cover, ImageLoader.options(R.drawable.default_story, 4));
        holder.download.setVisibility(album ? View.GONE : View.VISIBLE);
        holder.delete.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null) {
                    return;
                }
                if (album) {
                    actionListener.onOpenAlbum(bean);
                } else {
                    actionListener.onPlay(bean);
                }
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDownload(bean);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDelete(bean);
                }
            }
        });
    }
}
