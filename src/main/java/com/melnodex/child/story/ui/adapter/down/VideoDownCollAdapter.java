package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

/**
 * Downloaded video albums; a running download may head the list.
 */
public class VideoDownCollAdapter extends BaseEditAdapter {

    public VideoDownCollAdapter(Context context) {
        super(context);
    }
}
