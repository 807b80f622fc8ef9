/*
 * Pairs the video list screen with its presenter. The presenter loads a page by album id, and the
 * view receives either each page's videos with a more-pages flag or the index of a page that
 * failed.
 */
package com.melnodex.child.games.babysong.ui.main.video.album;

import com.melnodex.child.games.babysong.model.Video;
import com.melnodex.child.games.babysong.ui.base.LoadView;

import java.util.List;

public class VideoListContract {
    public interface View2 extends LoadView {
        void showVideos(List<Video> videos,boolean hasmore);
        void onLoadError(int pos);
    }

    public interface Presenter {
        void loadPage(int id);
    }
}
