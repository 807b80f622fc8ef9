package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.View;

/**
 * Fans or followed users of one user.
 */
public class UserRelationAdapter extends UserListAdapter {

    public UserRelationAdapter(Context context) {
        super(context);
    }

    public void setFollowClickListener(View.OnClickListener listener) {
        setActionListener(listener);
    }
}
