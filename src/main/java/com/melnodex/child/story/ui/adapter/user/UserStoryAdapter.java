package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.CircleImageView;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stories users made: author (tap opens the user), title, and the album, download and share
 * actions (ids layout_user_panel, tv_act_album, tv_act_download, tv_share; tag = the bean).
 */
public class UserStoryAdapter extends BaseListAdapter<CommonBean> {

    public UserStoryAdapter(Context context) {
        super(context);
    }

    private static class Holder {
        LinearLayout userPanel;
        CircleImageView avatar;
        TextView userName, title, album, download, share;
    }

    private TextView text(LinearLayout parent, int id) {
        TextView t = new TextView(context);
        int pad = dp(6);
        t.setPadding(pad, pad, pad, pad);
        if (id != 0) {
            t.setId(id);
        }
        parent.addView(t);
        return t;
    }

    private int dp(float v) {
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        if (convertView != null && convertView.getTag() instanceof Holder) {
            h = (Holder) convertView.getTag();
        } else {
            h = new Holder();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(dp(12), dp(8), dp(12), dp(8));
            h.userPanel = new LinearLayout(context);
            h.userPanel.setId(R.id.layout_user_panel);
            h.avatar = new CircleImageView(context);
            h.userPanel.addView(h.avatar, new LinearLayout.LayoutParams(dp(32), dp(32)));
            h.userName = text(h.userPanel, 0);
            root.addView(h.userPanel);
            h.title = text(root, 0);
            LinearLayout actions = new LinearLayout(context);
            h.album = text(actions, R.id.tv_act_album);
            h.download = text(actions, R.id.tv_act_download);
            h.share = text(actions, R.id.tv_share);
            h.download.setText("下载");
            h.share.setText("分享");
            root.addView(actions);
            root.setTag(h);
            convertView = root;
        }
        CommonBean bean = getItem(position);
        h.userName.setText(bean.userName);
        h.title.setText(bean.name);
        h.album.setText(bean.albumName == null ? "" : "专辑：" + bean.albumName);
        ImageLoader.getInstance().displayAvatar(h.avatar, bean.picUrl);
        for (View v : new View[]{h.userPanel, h.album, h.download, h.share}) {
            v.setTag(bean);
            v.setOnClickListener(clickListener);
        }
        return convertView;
    }
}
