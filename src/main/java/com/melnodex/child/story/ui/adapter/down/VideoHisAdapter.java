/*
 * Video play history rows whose behaviour all comes from BaseEditAdapter, since nothing is
 * overridden.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;

/**
 * Video play history.
 */
public class VideoHisAdapter extends BaseEditAdapter {

    public VideoHisAdapter(Context context) {
        super(context);
    }
}
