/*
 * Downloads strip rows drawn entirely by BaseEditAdapter, with only isCompact switched to true.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

/**
 * Downloads strip of the user panel.
 */
public class UserDownAdapter extends BaseEditAdapter {

    public UserDownAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isCompact() {
        return true;
    }
}
