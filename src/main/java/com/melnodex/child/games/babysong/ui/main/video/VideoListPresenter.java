/*
 * Loads a page of video albums for a type id through NetworkManager2, which delivers a cached copy
 * and then the network result, and passes the albums to the view as its second list. A page
 * counter holds the next page to ask for, and the progress view is shown only while that counter
 * is still 0.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import android.util.Log;

import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;

import org.json.JSONObject;

public class VideoListPresenter implements VideoListContract.Presenter {
    /**
     * Next page to request; each result that is shown sets it to requestPage + 1.
     */
    private int page = 0;
    /**
     * Number of items per page sent with each request.
     */
    private int pageSize = 30;

    private VideoListContract.View2 view;

    public VideoListPresenter(VideoListContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadPage(int typeId, final boolean refresh) {
        // Progress appears only before any result has moved the counter, so a later refresh loads
        // without it.
        if (page == 0) {
            view.showProgressView();
        }
        // A refresh asks for page 0, and a result sets the counter to the page after the one
        // requested.
        final int requestPage = refresh ? 0 : page;
        NetworkRequest request = ApiUrls.getList(typeId, requestPage, pageSize);
        Log.i("url",request.getUrl());
        NetworkManager2.getInstance().request(request, new NetworkCallbacks.CacheCallback<JSONObject>() {
                    @Override
                    public void onCacheResult(JSONObject jsonObject) {
                        view.hideProgressView();
                        // Cache and network results are handled alike. Each one shows the list and
                        // sets page to the one after the requested page.
                        BaseModel<?, VideoAlbum> value = (BaseModel<?, VideoAlbum>) JsonUtils.parseBaseModel(jsonObject.toString(), VideoAlbum.class);
                        // The first list argument is always null here.
                        view.showVideos(null, value.list.data, refresh, value.list.hasmore);
                        page = requestPage + 1;
                    }
                },
                true, new NetworkCallbacks.RemoteCallback<JSONObject>() {

                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        view.hideProgressView();
                        // A later page whose cached copy is shown already is not appended again.
                        if (!refresh && page != requestPage) {
                            return;
                        }
                        BaseModel<?, VideoAlbum> value = (BaseModel<?, VideoAlbum>) JsonUtils.parseBaseModel(jsonObject.toString(), VideoAlbum.class);
                        view.showVideos(null, value.list.data, refresh, value.list.hasmore);
                        page = requestPage + 1;
                    }
                },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        view.hideProgressView();
                        // Reports the counter as it stands, which need not equal requestPage.
                        view.showLoadError(page);
                    }
                });
    }
}
