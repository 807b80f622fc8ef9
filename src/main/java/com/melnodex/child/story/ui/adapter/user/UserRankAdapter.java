package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.View;

/**
 * Ranked users; the hosting page handles the follow buttons.
 */
public class UserRankAdapter extends UserListAdapter {

    public UserRankAdapter(Context context) {
        super(context);
    }

    /** The page whose onClick gets the follow-button taps. */
    public void setFrg(View.OnClickListener frg) {
        setActionListener(frg);
    }
}
