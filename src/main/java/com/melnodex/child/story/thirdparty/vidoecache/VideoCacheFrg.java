/*
 * Fragment that swaps each source URL beginning with "http", which covers https as well, for the
 * caching proxy's URL; empty and non-http sources are returned as the parent gives them.
 */
package com.melnodex.child.story.thirdparty.vidoecache;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.DuoMvFrg;
import com.melnodex.child.story.ui.view.video.VideoControlPanel;

/** The video player fragment that plays online videos through the local caching proxy. */
public class VideoCacheFrg extends DuoMvFrg {

    public static VideoCacheFrg newInstance(VideoControlPanel panel) {
        VideoCacheFrg frg = new VideoCacheFrg();
        // The panel is set directly on the field, not through fragment arguments.
        frg.panel = panel;
        return frg;
    }

    @Override
    protected String getSourceUrl(CommonBean bean) {
        String src = super.getSourceUrl(bean);
        if (TextUtils.isEmpty(src) || !src.startsWith("http")) {
            return src;
        }
        return VideoCacheManager.getProxy().getProxyUrl(src);
    }
}
