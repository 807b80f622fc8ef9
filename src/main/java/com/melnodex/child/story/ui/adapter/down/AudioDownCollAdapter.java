package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

/**
 * Downloaded audio albums.
 */
public class AudioDownCollAdapter extends BaseEditAdapter {

    public AudioDownCollAdapter(Context context) {
        super(context);
    }
}
