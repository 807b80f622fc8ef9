/*
 * Lists the videos liked by the user who was signed in when the fragment was made, one page at a
 * time.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.frg.user.SimpleUserVideos;

/** Grid of the short videos the signed-in user likes. */
public class SVideoLikeListFrg extends SimpleUserVideos {

    public static SVideoLikeListFrg newInstance(CommonBean bean) {
        SVideoLikeListFrg frg = new SVideoLikeListFrg();
        frg.parentBean = bean;
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // The uid is taken once here; when signed out it is 0 and createRequest makes no request.
        frg.userId = user != null ? user.getUid() : 0;
        return frg;
    }

    @Override
    protected NetworkRequest createRequest(boolean isFirst) {
        if (userId == 0) {
            return null;
        }
        // The first load asks for page 0; later loads ask for pageNo.
        return ApiUrls.getLikeList(userId, isFirst ? 0 : pageNo, pageSize);
    }
}
