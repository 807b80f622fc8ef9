package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

/**
 * Play history strip of the user panel.
 */
public class UserHisAdapter extends BaseEditAdapter {

    public UserHisAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isCompact() {
        return true;
    }
}
