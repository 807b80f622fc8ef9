/*
 * Declares a component that supplies its own View through getPlugin and is tied to a player
 * through attachPlayer. It is fed paged CommonBean lists, MediaData, titles and progress. Its
 * other calls toggle loading, visibility and lock, and clear, reset or destroy it.
 */
package com.melnodex.child.story.ui.view.video;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.media.data.MediaData;

public interface VideoPlugin {

    boolean isAttached();
    void bindDataList(PagedList<CommonBean> dataList);
    void showLoading();
    void hideLoading();
    void setPluginPosition(int pluginPosition);

    void attachPlayer(VideoPlayer player);

    void setLayoutMode(int layoutMode);

    View getPlugin();

    void refresh();

    boolean isLoaded();

    void setTotalCount(int totalCount);

    void clear();

    void setCallback(callback.Callback2<Object> callback);

    void setMediaData(MediaData mediaData);

    boolean isItemEnabled(int position);

    void updateProgress(int progress, int max);

    void onDestroy();

    void setTitle(String mCurrentTitle);

    /**
     * Receives the chosen item together with the full list and the item's position in it.
     */
    void playItem(CommonBean item, PagedList<CommonBean> fullBeanList, int pos);

    void setDataAt(PagedList<CommonBean> data, int tag);

    boolean handleEvent(int act, int progress, ResType id);

    void setVisible(boolean b);

    void setTabIndex(int tabIndex);

    void setLocked(boolean b);

    void reset();
}
