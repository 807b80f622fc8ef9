package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.user.SimpleUserVideos;

/** Video grid of one category or album (the bean's id); a tap plays within the list. */
public class VideoBookListFrg extends SimpleUserVideos {

    public static VideoBookListFrg newInstance(CommonBean bean) {
        VideoBookListFrg frg = new VideoBookListFrg();
        frg.parentBean = bean;
        frg.userId = bean.id;
        return frg;
    }

    @Override
    protected NetworkRequest createRequest(boolean isFirst) {
        return ApiUrls.getList((int) userId, isFirst ? 0 : pageNo, pageSize);
    }
}
