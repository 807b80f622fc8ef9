package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

/**
 * Downloaded videos of an album.
 */
public class VideoDownAdapter extends BaseEditAdapter {

    public VideoDownAdapter(Context context) {
        super(context);
    }
}
