/*
 * Titled tag-picker screen whose content is only the inflated common grid layout, with no adapter
 * or data set.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.games.earlyedu.R;

public class UploadTagFrg extends BaseTitleFrg {
    @Override
    public String getTitle() {
        return "选择标签";
    }

    @Override
    protected View createContentView(ViewGroup containerView) {
        return getInflater().inflate(R.layout.common_gridview_fragment, containerView, false);
    }
}
