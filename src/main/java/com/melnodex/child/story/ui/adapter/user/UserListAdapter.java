/*
 * List rows for users, built in code, with a view holder kept in the row's tag. Each bind fills
 * the avatar, name and fans line, then compares the user with UserManager's current user to hide
 * the follow button on the user's own row and to choose between the followed and follow labels.
 * Follow taps go to the inherited clickListener, which reads the row position from the button's
 * tag.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.CircleImageView;

/**
 * User rows: avatar, name, fans, and a follow button (id tv_follow_btn, tag = row position)
 * reported to the action listener.
 */
public class UserListAdapter extends BaseListAdapter<DuoUser> {

    public UserListAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps direct references to the row's views so that reuse skips finding them again.
     */
    private static class Holder {
        CircleImageView avatar;
        TextView name;
        TextView info;
        TextView follow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        // A view is reused only when its tag is a Holder; anything else gets a new row.
        if (convertView != null && convertView.getTag() instanceof Holder) {
            h = (Holder) convertView.getTag();
        } else {
            float d = context.getResources().getDisplayMetrics().density;
            h = new Holder();
            LinearLayout root = new LinearLayout(context);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding((int) (12 * d), (int) (8 * d), (int) (12 * d), (int) (8 * d));
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            h.avatar = new CircleImageView(context);
            root.addView(h.avatar, new LinearLayout.LayoutParams((int) (44 * d), (int) (44 * d)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding((int) (8 * d), 0, 0, 0);
            h.name = new TextView(context);
            h.info = new TextView(context);
            h.info.setSingleLine(true);
            h.info.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(h.name);
            texts.addView(h.info);
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            h.follow = new TextView(context);
            h.follow.setId(R.id.tv_follow_btn);
            h.follow.setPadding((int) (10 * d), (int) (6 * d), (int) (10 * d), (int) (6 * d));
            root.addView(h.follow);
            // Later calls check this tag to decide whether the row can be reused.
            root.setTag(h);
            convertView = root;
        }
        DuoUser user = getItem(position);
        h.name.setText(user.getName());
        // 12 fans with the intro hi gives the fans label, 12, two spaces and hi; an empty intro
        // leaves only the count.
        h.info.setText("粉丝 " + user.getFansCount() + (TextUtils.isEmpty(user.getIntro()) ? "" : "  " + user.getIntro()));
        ImageLoader.getInstance().display(h.avatar, user.getIcon(), ImageLoader.options(R.drawable.default_round_user_avatar, 0));
        DuoUser me = UserManager.getInstance().getCurrentUser();
        // Rows are matched by uid, and with no current user no row counts as the user's own.
        boolean self = me != null && me.getUid() == user.getUid();
        h.follow.setVisibility(self ? View.GONE : View.VISIBLE);
        // With no current user, the button always shows the follow label.
        h.follow.setText(me != null && me.isFollowing(user.getUid()) ? "已关注" : "＋关注");
        // The position tag and the listener are set again on every bind because recycled rows
        // change position.
        h.follow.setTag(position);
        h.follow.setOnClickListener(clickListener);
        return convertView;
    }
}
