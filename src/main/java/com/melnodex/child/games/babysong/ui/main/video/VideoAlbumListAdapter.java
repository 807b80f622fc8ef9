/*
 * Binds VideoAlbum items to rows inflated from item_video_album. Each holder looks up its views
 * once in its constructor, and bindData fills them on every bind: track count text, history icon,
 * up to two tag labels, an optional mark image, the thumbnail and the name. The showMark flag, set
 * through setShowMark, is read by every holder at bind time; when it is on, an album with a
 * non-empty mark shows the mark in place of the tag row.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public class VideoAlbumListAdapter extends RecyclerArrayAdapter<VideoAlbum> {

    /**
     * Read during each bind, so a change affects only rows bound after it.
     */
    private boolean showMark = false;

    public void setShowMark(boolean mode){
        showMark = mode;
    }

    public VideoAlbumListAdapter(Context context , List<VideoAlbum> objects) {
        super(context, objects);
    }

    public class VideoAlbumListViewHoler extends BaseViewHolder<VideoAlbum> {
        ImageView thumbnail;
        TextView nameView;
        TextView label1;
        TextView label2;
        LinearLayout labelLayout;

        TextView tracksView;
        ImageView historyIcon;

        ImageView markIcon;

        public VideoAlbumListViewHoler(View itemView) {
            super(itemView);
            thumbnail = (ImageView) findView(R.id.iv_video_album);
            nameView = (TextView) findView(R.id.tv_album_name);
            label1 = (TextView) findView(R.id.label1);
            label2 = (TextView) findView(R.id.label2);
            labelLayout = (LinearLayout) findView(R.id.ll_label);
            tracksView = (TextView) findView(R.id.tv_tracks);
            historyIcon = (ImageView) findView(R.id.iv_his);
            markIcon = (ImageView) findView(R.id.ic_mark);
        }

        /**
         * Holders are recycled, so every branch below sets each view's visibility and margin
         * explicitly; otherwise state from the previous album would stay on the row.
         */
        @Override
        public void bindData(VideoAlbum thisObject) {
            super.bindData(thisObject);
            com.melnodex.child.games.babysong.model.VideoAlbum album = (com.melnodex.child.games.babysong.model.VideoAlbum) thisObject;


            // Fills the album_tracks format string with album.tracks.
            tracksView.setText(String.format(getContext().getString(R.string.album_tracks) , album.tracks));
            historyIcon.setVisibility(album.isHis?View.VISIBLE:View.GONE);


            // The cast assumes the name view sits in a ConstraintLayout; any other parent makes it
            // throw ClassCastException.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams)nameView.getLayoutParams();

            if(!TextUtils.isEmpty(album.tags)){
                // The bar is escaped because split takes a regex. "A|B|C" shows A and B and drops
                // C; tags made only of bars, such as "|", split to an empty array and reach the
                // GONE branch.
                String[] tagsName = album.tags.split("\\|");
                if(tagsName == null || tagsName.length == 0){
                    labelLayout.setVisibility(View.GONE);
                }else {
                    labelLayout.setVisibility(View.VISIBLE);
                    if(tagsName.length == 1){
                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.GONE);
                        label1.setText(tagsName[0]);
                    }else {
                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.VISIBLE);
                        label1.setText(tagsName[0]);
                        label2.setText(tagsName[1]);
                    }
                }
            }else {

                labelLayout.setVisibility(View.GONE);
            }

            // A shown mark hides the tag row and pushes the name down to an 18dp top margin;
            // without a mark the name's top margin is 8dp.
            if(showMark && !TextUtils.isEmpty(album.mark)){
                markIcon.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(album.mark).into(markIcon);
                labelLayout.setVisibility(View.GONE);
                if(marginLayoutParams != null)
                    marginLayoutParams.topMargin = DensityUtil.dip2px(getContext() , 18);
            }else {
                markIcon.setVisibility(View.GONE);
                if(marginLayoutParams != null)
                    marginLayoutParams.topMargin = DensityUtil.dip2px(getContext() , 8);
            }

            // Shows default_story as a placeholder while the album picture loads.
            Glide.with(getContext()).load(album.pic).apply(new RequestOptions().placeholder(R.drawable.default_story)).into(thumbnail);
            nameView.setText(album.name);
        }
    }


    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row its layout params, and the
        // RecyclerView adds it later.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_album, parent, false);
        return new VideoAlbumListViewHoler(view);
    }
}
