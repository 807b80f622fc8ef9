/*
 * List rows for the songs of a user album, built in code the first time and reused afterwards.
 * Each row numbers its song from the position, hides the delete action unless the adapter was made
 * for the owner, and routes both actions to the inherited clickListener. The listener finds the
 * song from the tapped view's tag and the action from its id.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.games.earlyedu.R;

/**
 * Songs of a user album: number and name, a download action and, for the owner, a delete action
 * (ids tv_act_download, tv_act_delete; tag = the song).
 */
public class AlbumSongAdapter extends BaseListAdapter<CommonBean> {
    private final boolean isOwner;

    public AlbumSongAdapter(Context context, boolean isOwner) {
        super(context);
        this.isOwner = isOwner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Any recycled LinearLayout is taken to be a row built below, and its parts are found
        // again by id.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            float d = context.getResources().getDisplayMetrics().density;
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (12 * d), (int) (10 * d), (int) (12 * d), (int) (10 * d));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(context);
            title.setId(R.id.tv_title);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView download = new TextView(context);
            download.setId(R.id.tv_act_download);
            download.setText("下载");
            download.setPadding((int) (8 * d), 0, (int) (8 * d), 0);
            row.addView(download);
            TextView delete = new TextView(context);
            delete.setId(R.id.tv_act_delete);
            delete.setText("删除");
            delete.setPadding((int) (8 * d), 0, (int) (8 * d), 0);
            row.addView(delete);
        }
        CommonBean song = getItem(position);
        ((TextView) row.findViewById(R.id.tv_title)).setText((position + 1) + ". " + song.name);
        View download = row.findViewById(R.id.tv_act_download);
        View delete = row.findViewById(R.id.tv_act_delete);
        // Visibility is set on every bind because rows are recycled, and isOwner is fixed at
        // construction.
        delete.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        for (View v : new View[]{download, delete}) {
            // Both actions share the song as tag and the same listener, so only the view id tells
            // download from delete.
            v.setTag(song);
            v.setOnClickListener(clickListener);
        }
        return row;
    }
}
