package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

/**
 * Downloaded audio items.
 */
public class AudioDownAdapter extends BaseEditAdapter {

    public AudioDownAdapter(Context context) {
        super(context);
    }
}
