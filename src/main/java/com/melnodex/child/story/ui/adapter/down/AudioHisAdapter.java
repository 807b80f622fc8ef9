package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

/**
 * Audio play history.
 */
public class AudioHisAdapter extends BaseEditAdapter {

    public AudioHisAdapter(Context context) {
        super(context);
    }
}
