/*
 * Shows an album page in a RecyclerView: the first content item is drawn as a large album header
 * and the rest as grid cells of episodes, with optional header views before them and a footer from
 * the base class. getItemViewType turns the first content position into TYPE_TOP_ITEM, and
 * createContentViewHolder picks the layout for it. The span lookup set in onAttachedToRecyclerView
 * lets everything except plain episodes fill a whole row. Full binds go through bindHeader or
 * bindVideoItem, while a PAYLOAD_UPDATE_PROGRESS payload only refreshes an episode's download
 * controls through updateDownloadState. Clicks are attached by bindClickListener, so an item click
 * listener must be set before binding for any of them to fire.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.ui.controller.KeywordTipController;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewHolder;
import format.PlayCountFormatter;

import java.util.List;
import java.util.Locale;

public class CartoonlistAdapterN extends RecyclerHeaderFooterAdapter<CommonBean> {
    /**
     * Chosen apart from the base types 0, 1 and 2 so the album header gets its own holder and its
     * own span.
     */
    public static final int TYPE_TOP_ITEM = 10;
    /**
     * When false, binding the footer reveals its no-more-data marker.
     */
    private boolean hasMore = true;
    private KeywordTipController controller;
    public static final int PAYLOAD_UPDATE_PROGRESS = 1;
    /**
     * Title of the last played episode; the header's last-play panel is shown only when this is
     * non-empty.
     */
    private String lastPlayTitle;

    /**
     * Kept on the adapter rather than on a view, so the description's expanded state survives
     * rebinding the header.
     */
    private boolean descExpanded = false;

    public CartoonlistAdapterN(Context context, KeywordTipController controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // The first content item is shown as the album header.
        if (type == TYPE_ITEM) {
            // With headerCount 0 the album header is position 0; with one header view it is
            // position 1, and the episode grid follows it.
            if (position == getHeaderCount()) {
                type = TYPE_TOP_ITEM;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (viewType == TYPE_TOP_ITEM) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_album_detail_header, parent, false);
            return new HeaderView(headerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_video_album, parent, false);
            return new VideoHolder(view);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Span sizes are only set for a GridLayoutManager, which must already be attached when the
        // adapter is; with any other layout manager nothing changes.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The overridden getItemViewType is used here, so the album header, header
                    // views and footer each take the full span count while each episode takes one
                    // column.
                    if (getItemViewType(position) == TYPE_ITEM) {
                        return 1;
                    }
                    return gridManager.getSpanCount();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payload means a full rebind, which RecyclerView also asks for with a new or
        // invalidated holder.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        CommonBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        // Only episode cells react to payloads, and only the first payload is read; it must be an
        // Integer for the cast to succeed. A payload aimed at the album header is ignored.
        if (holder instanceof VideoHolder) {
            int actionType = (Integer) payloads.get(0);
            if (actionType == PAYLOAD_UPDATE_PROGRESS) {
                updateDownloadState(bean, position, (VideoHolder) holder);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Header views (type 0) are fixed views and get no binding here. The footer's no-more
        // marker is only made visible here, never hidden.
        if (type == TYPE_FOOTER) {
            if (!hasMore) {
                View noMore = holder.itemView.findViewById(com.melnodex.lib.R.id.v_no_more_data);
                noMore.setVisibility(View.VISIBLE);
            }
        } else if (type == TYPE_ITEM) {
            bindVideoItem((VideoHolder) holder, position);
        } else if (type == TYPE_TOP_ITEM) {
            bindHeader((HeaderView) holder, position);
        }
    }

    private void bindHeader(HeaderView header, int position) {
        CommonBean bean = getItem(position);

        ImageLoader.getInstance().display(header.cover, bean.coverUrl,
                ImageLoader.options(R.drawable.default_vertical_big, 0));
        header.playCount.setText(PlayCountFormatter.format(bean.playCount) + "次播放");
        header.score.setText(bean.score + "分");
        header.tracks.setText("更新至" + bean.episodeCount + "集");
        bindAreaInfo(bean, header);
        // A header counts as paid only when both buyId and buyInfo are present. In that case the
        // purchase box replaces the description, and a click on the box reports this position to
        // the item click listener.
        boolean isVip = !TextUtils.isEmpty(bean.buyId) && !TextUtils.isEmpty(bean.buyInfo);
        if (isVip) {
            header.description.setVisibility(View.GONE);
            header.buyContainer.setVisibility(View.VISIBLE);
            header.buyInfo.setText(bean.buyInfo);
            bindClickListener(header.buyContainer, position);
        } else {
            header.buyContainer.setVisibility(View.GONE);
            header.description.setVisibility(View.VISIBLE);
            header.description.setText(StringUtils.isEmpty(bean.description) ? "暂无简介" : bean.description);
            // Each tap flips the limit between 1000 lines and 4: with descExpanded false the first
            // tap sets 1000 (fully open), and the next tap sets 4.
            header.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    int maxLines = descExpanded ? 4 : 1000;
                    tv.setMaxLines(maxLines);
                    descExpanded = !descExpanded;
                }
            });
        }
        // The recommended-app panel is hidden on every bind.
        header.recAppPanel.setVisibility(View.GONE);
        // The listener is attached even while the panel is hidden, so it works as soon as a later
        // bind shows the panel.
        bindClickListener(header.lastPlayPanel, position);
        if (TextUtils.isEmpty(lastPlayTitle)) {
            header.lastPlayPanel.setVisibility(View.GONE);
        } else {
            header.lastPlayPanel.setVisibility(View.VISIBLE);
            header.lastPlayTitle.setText(lastPlayTitle);
        }
    }

    private void bindVideoItem(VideoHolder holder, int position) {
        CommonBean bean = getItem(position);
        // Hides the cell but keeps its space in the grid.
        if (bean == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // Episodes start one past the album header, so innerPosition counts from 0: with no header
        // views, positions 1, 2, 3 give 0, 1, 2.
        int innerPosition = position - getHeaderCount() - 1;
        // Even cells get a 1dp gap on the right and odd cells get one on the left, with 10dp above
        // and below, so an even cell and the odd cell after it sit 2dp apart.
        if (innerPosition % 2 == 0) {
            holder.itemView.setPadding(0,
                    DensityUtils.dip2px(App.getInstance(), 10.0F),
                    DensityUtils.dip2px(App.getInstance(), 1.0F),
                    DensityUtils.dip2px(App.getInstance(), 10.0F)
            );
        } else {
            holder.itemView.setPadding(
                    DensityUtils.dip2px(App.getInstance(), 1.0F),
                    DensityUtils.dip2px(App.getInstance(), 10.0F),
                    0,
                    DensityUtils.dip2px(App.getInstance(), 10.0F));
        }
        // Stores the adapter position on the bean before the bean is passed to DataManager
        // together with the keyword controller.
        bean.position = position;
        DataManager.getInstance().attachItem(bean, controller);
        ImageLoader.getInstance().display(holder.cover, bean.coverUrl);
        // The number shown is the adapter position: with no header views, the album header sits at
        // 0, so the first episode is labelled 1.
        holder.title.setText(String.format(Locale.getDefault(), "%d. %s", position, bean.name));
        holder.subtitle.setText(PlayCountFormatter.format(bean.playCount));
        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);
        // The tag carries the adapter position for code that reads it from the clicked view.
        holder.itemView.setTag(position);
        bindClickListener(holder.itemView, position);
        bindClickListener(holder.shareIcon, position);
        // The share icon is hidden on every bind, although its click listener is still set.
        holder.shareIcon.setVisibility(View.GONE);
        // Two resource types get a source badge; any other type, including null, hides the badge.
        if (ResType.Iqiyi.equals(bean.resType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_iqiyi_big);
        } else if (ResType.Youku.equals(bean.resType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_youku_big);
        } else {
            holder.sourceIcon.setVisibility(View.GONE);
        }
        holder.vipMark.setVisibility(bean.isVip ? View.VISIBLE : View.GONE);
        // The payload path makes the same call, so full and partial binds show the same download
        // controls.
        updateDownloadState(bean, position, holder);
    }

    /**
     * Only Melnodex resources show download controls. State 1 shows the finished icon. Otherwise a
     * positive progress shows as text (for example "42%"), and anything else shows the plain
     * download icon.
     */
    private void updateDownloadState(CommonBean bean, int position, VideoHolder holder) {
        if (bean.resType == ResType.Melnodex) {
            // Tag and listener are reset on each refresh, so a recycled icon reports the cell's
            // current position.
            holder.downloadIcon.setTag(position);
            bindClickListener(holder.downloadIcon, position);
            if (bean.downloadState == 1 || bean.downloadProgress > 0) {
                if (bean.downloadState == 1) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadText.setVisibility(View.INVISIBLE);
                    holder.downloadIcon.setImageResource(R.drawable.icon_downloaded_dvideo);
                } else {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.downloadText.setVisibility(View.VISIBLE);
                    holder.downloadText.setText(bean.downloadProgress + "%");
                }
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadText.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setImageResource(R.drawable.icon_download);
            }
        } else {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.downloadText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only stores the flag; the change appears once the footer is rebound.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Stores the title without notifying; the panel reflects it once the album header is rebound.
     */
    public void setLastPlayTitle(String lastPlayTitle) {
        this.lastPlayTitle = lastPlayTitle;
    }

    /**
     * View references for one episode cell, assigned once when the holder is created so binding
     * only reads the fields.
     */
    public static class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
        public TextView score;
        public ImageView sourceIcon;
        public ImageView vipMark;
        public ImageView recentPlayIcon;
        public ImageView downloadIcon;
        public ImageView shareIcon;
        public TextView downloadText;

        public VideoHolder(View view) {
            super(view);
            cover = (ImageView) ViewHolder.get(view, R.id.item_cover);
            title = (TextView) ViewHolder.get(view, R.id.item_title);
            subtitle = (TextView) ViewHolder.get(view, R.id.item_subtitle);
            score = (TextView) ViewHolder.get(view, R.id.tv_score);
            sourceIcon = (ImageView) ViewHolder.get(view, R.id.icon_source);
            vipMark = (ImageView) ViewHolder.get(view, R.id.item_vip_mark);
            recentPlayIcon = (ImageView) ViewHolder.get(view, R.id.recent_play_iv);
            downloadIcon = (ImageView) ViewHolder.get(view, R.id.iv_download);
            downloadText = (TextView) ViewHolder.get(view, R.id.tv_download);
            shareIcon = (ImageView) ViewHolder.get(view, R.id.iv_share);
        }
    }

    /**
     * View references for the album header, assigned once at creation; bindHeader fills them from
     * the first content bean.
     */
    public static class HeaderView extends RecyclerView.ViewHolder {
        protected ImageView cover;
        protected TextView playCount;
        protected TextView score;
        protected TextView tracks;
        protected TextView description;
        protected View recAppPanel;
        protected TextView areaInfo;
        public View lastPlayPanel;
        public TextView lastPlayTitle;
        public View buyContainer;
        public TextView buyInfo;
        public TextView discount;


        public HeaderView(View view) {
            super(view);
            cover = (ImageView) ViewHolder.get(view, R.id.item_cover);
            playCount = (TextView) ViewHolder.get(view, R.id.item_playcnt);
            score = (TextView) ViewHolder.get(view, R.id.item_score);
            tracks = (TextView) ViewHolder.get(view, R.id.item_tracks);
            description = (TextView) ViewHolder.get(view, R.id.item_des);
            recAppPanel = ViewHolder.get(view, R.id.rec_cartoon_app);
            areaInfo = (TextView) ViewHolder.get(view, R.id.item_area_info);
            lastPlayPanel = ViewHolder.get(view, R.id.last_play_panel);
            lastPlayTitle = (TextView) ViewHolder.get(view, R.id.last_play_title);
            buyContainer = ViewHolder.get(view, R.id.v_buy_container);
            buyInfo = (TextView) ViewHolder.get(view, R.id.tv_buy_info);
            discount = (TextView) ViewHolder.get(view, R.id.tv_discount);
        }
    }

    /**
     * Joins the release year, area, language and genre with '·' and skips empty parts. For
     * example, releaseDate "2019-05-01", area "Japan", no language and genre "Comedy" give
     * "2019·Japan·Comedy".
     */
    private void bindAreaInfo(CommonBean bean, HeaderView header) {
        StringBuilder sb = new StringBuilder();
        // Only the first four characters of the date are used, and a date shorter than four
        // characters is left out.
        if (!StringUtils.isEmpty(bean.releaseDate) && bean.releaseDate.length() >= 4) {
            if (sb.length() > 0) {
                sb.append('·');
            }
            sb.append(bean.releaseDate.substring(0, 4));
        }
        if (!StringUtils.isEmpty(bean.area)) {
            if (sb.length() > 0) {
                sb.append('·');
            }
            sb.append(bean.area);
        }
        if (!StringUtils.isEmpty(bean.language)) {
            if (sb.length() > 0) {
                sb.append('·');
            }
            sb.append(bean.language);
        }
        // The genre, or its fixed default text, is always appended, so the joined text is never
        // empty.
        String type = StringUtils.isEmpty(bean.genre) ? "动画片" : bean.genre;
        if (sb.length() > 0)
            sb.append('·');
        sb.append(type);
        if (sb.length() > 0) {
            header.areaInfo.setText(sb.toString());
        }
    }
}
