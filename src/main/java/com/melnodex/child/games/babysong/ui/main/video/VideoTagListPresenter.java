/*
 * Searches videos by a tag string, page by page, and hands each raw JSON result to a JsonLoadView
 * to append. One counter holds the page, and each request's callbacks compare it with the page
 * captured when the request was made, so only the first result, cached or remote, is taken.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import com.melnodex.child.games.babysong.ui.base.ListContract;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;

import org.json.JSONObject;

public class VideoTagListPresenter implements ListContract.Presenter{
    private ListContract.JsonLoadView view;
    /**
     * Page sent with the next search; handleResult advances it.
     */
    private int page = 0;
    private int pageSize = 30;
    private String tag;

    public VideoTagListPresenter(ListContract.JsonLoadView view, String tag) {
        this.view = view;
        this.tag = tag;
    }
    /**
     * Results are always appended (isRefresh false). The first result delivered for a request
     * advances page, whether it comes from cache or from the network.
     */
    private void handleResult(JSONObject jsonObject){
        view.hideProgressView();
        view.showJsonResult(jsonObject, false);
        page++;
    }

    @Override
    public void loadPage(int typeId, final boolean refresh) {
        // Captured so that a later callback for the same request finds page already advanced and
        // is dropped. Example: for page 1, a cache result moves page to 2, and the network result
        // then finds 1 != 2 and is ignored.
        final int requestPage = page;
        // Each search asks for 15 items of the current page for the tag.
        NetworkRequest request = ApiUrls.search(tag, 0, page, 15);
        NetworkManager2.getInstance().request(request, new NetworkCallbacks.CacheCallback<JSONObject>() {
                    @Override
                    public void onCacheResult(JSONObject jsonObject) {
                        if (requestPage == page) {
                            handleResult(jsonObject);
                        }
                    }
                },
                true, new NetworkCallbacks.RemoteCallback<JSONObject>() {

                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        if (requestPage == page) {
                            handleResult(jsonObject);
                        }
                    }
                },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        view.hideProgressView();
                        // A failure leaves page unchanged, so the next call asks for the same page
                        // again.
                        view.onLoadFailed(page, false);
                    }
                });
    }

    @Override
    public void onRequestDone(NetworkRequest request, boolean loadMore) {

    }
}
