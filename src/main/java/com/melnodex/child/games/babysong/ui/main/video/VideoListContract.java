/*
 * Defines how the video album list view, which shows paged albums and load errors, and its
 * presenter, which loads a page for a type id, talk to each other.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.LoadView;

import java.util.List;

public class VideoListContract {
    public interface View2 extends LoadView{
        void showVideos(List<VideoAlbum> videoAlbums, List<VideoAlbum> videoAlbums2, boolean refresh, boolean hasMore);
        void showLoadError(int page);
    }

    public interface Presenter {
        void loadPage(int typeId, boolean refresh);
    }
}
