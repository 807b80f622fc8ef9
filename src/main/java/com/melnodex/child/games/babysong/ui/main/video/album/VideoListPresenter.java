/*
 * Loads an album's video list from ApiUrls.getEduList, pageSize items per page, and passes results
 * to the view. page is the next page to fetch; it advances only after a page parses, so a failed
 * load asks for the same page again. A request may answer first from cache and then from the
 * network. Whichever copy parses first for the requested page is shown, and the other is skipped.
 */
package com.melnodex.child.games.babysong.ui.main.video.album;

import android.util.Log;

import com.melnodex.child.games.babysong.model.BaseListModel;
import com.melnodex.child.games.babysong.model.Video;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;

import org.json.JSONObject;

public class VideoListPresenter implements VideoListContract.Presenter {
    private VideoListContract.View2 view;
    /**
     * Index of the next page to load, starting at 0.
     */
    private int page=0;
    private int pageSize=30;
    public VideoListPresenter(VideoListContract.View2 v){
        this.view=v;
    }

    @Override
    public void loadPage(int id) {
        // Only the first page uses the full-screen progress view; later pages load through the
        // list footer.
        if(page==0){
            view.showProgressView();
        }
        NetworkRequest request=ApiUrls.getEduList(id,page,pageSize);
        Log.i("load1111",request.getUrl());
        // Records which page this request is for, so the callbacks can tell whether page has
        // already moved past it.
        final int requestedPage=page;
        NetworkManager2.getInstance().request(request, new NetworkCallbacks.CacheCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject jsonObject) {
                view.hideProgressView();
                Log.i("json cache",jsonObject.toString());
                // If page has already advanced, this page is shown already and the cached copy is
                // ignored.
                if (page != requestedPage) {
                    return;
                }
                try {
                    BaseListModel<Video> listModel= JsonUtils.getBaseListModel(jsonObject.toString(),Video.class);
                    view.showVideos(listModel.list,listModel.hasmore);
                    // For example, page 0 shown from cache sets page to 1, so the network result
                    // for page 0 is then skipped.
                    page=requestedPage+1;
                }catch (Exception e){

                }
            }

        }, true, new NetworkCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                Log.i("json page ",page+"  "+jsonObject.toString());
                view.hideProgressView();
                // The cached copy of this page is shown already.
                if (page != requestedPage) {
                    return;
                }
                try {
                    BaseListModel<Video> listModel= JsonUtils.getBaseListModel(jsonObject.toString(),Video.class);
                    view.showVideos(listModel.list,listModel.hasmore);
                    page=requestedPage+1;
                }catch (Exception e){
                    // If the network result fails to parse, the requested page is reported as
                    // failed; for page 0 the view shows its error screen.
                    view.onLoadError(requestedPage);
                }
            }
        },new NetworkCallbacks.ErrorCallback(){
            @Override
            public void onError(HttpError error) {
                view.hideProgressView();
                // Reports the page counter's current value, which equals requestedPage unless a
                // cached copy has already moved it on.
                view.onLoadError(page);
            }
        });
    }
}
