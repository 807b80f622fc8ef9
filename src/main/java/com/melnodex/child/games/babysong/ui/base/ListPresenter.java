/*
 * Pages a list for a JsonLoadView: page holds the next page to fetch, each request captures it as
 * requested, and deliver shows a result only while it still matches, then advances page. refresh
 * resets page to 0, so late answers of an older load are dropped. Only a first non-refresh load
 * shows the progress view and reads the cache.
 */
package com.melnodex.child.games.babysong.ui.base;

import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;

import org.json.JSONObject;

/**
 * Default loader of LoadableFragment: pages of a root id from ApiUrls.getList, 30 per page.
 */
public class ListPresenter implements ListContract.Presenter {
    public static final int PAGE_SIZE = 30;
    private final ListContract.JsonLoadView view;
    /**
     * Next page to request; 0 before any result, and requested + 1 after each delivered one.
     */
    private int page = 0;

    public ListPresenter(ListContract.JsonLoadView view) {
        this.view = view;
    }

    @Override
    public void loadPage(int rootId, boolean refresh) {
        if (refresh) {
            page = 0;
        }
        sendRequest(ApiUrls.getList(rootId, page, PAGE_SIZE), refresh);
    }

    @Override
    public void sendRequest(final NetworkRequest request, final boolean refresh) {
        if (request == null) {
            return;
        }
        if (refresh) {
            page = 0;
        }
        // Captured so the callbacks can tell whether page moved on while this request ran; e.g.
        // two load-more calls at page 1 both capture 1, the first result sets page to 2 and the
        // second is dropped.
        final int requested = page;
        if (requested == 0 && !refresh) {
            view.showProgressView();
        }
        // The cache answers only the first page; a remote result for the same page replaces it.
        NetworkManager2.getInstance().request(request, new NetworkCallbacks.CacheCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject json) {
                deliver(requested, json, false);
            }
        }, requested == 0 && !refresh, new NetworkCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject json) {
                deliver(requested, json, true);
                // Runs after every remote result, also one that deliver ignored as stale or null;
                // loadMore is true for any page past the first.
                onRequestDone(request, requested > 0);
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                // An error is reported only for the page still awaited; once the cache has filled
                // page 0, page is 1, so a failed remote request for page 0 leaves the cached list
                // shown with no error.
                if (page == requested) {
                    view.hideProgressView();
                    view.onLoadFailed(requested, refresh);
                }
            }
        });
    }

    /**
     * Trace of a first load: the cache delivers page 0 and page becomes 1, then the remote result
     * for page 0 passes the second test and replaces the list as a first page, leaving page at 1.
     */
    private void deliver(int requested, JSONObject json, boolean remote) {
        if (json == null) {
            return;
        }
        // A page already delivered (cache) is shown again from the remote result as a new list.
        if (requested != page && !(remote && requested == page - 1 && requested == 0)) {
            return;
        }
        view.hideProgressView();
        // isFirstPage follows the requested page, not refresh, so any page-0 result starts a new
        // list.
        view.showJsonResult(json, requested == 0);
        page = requested + 1;
    }

    @Override
    public void onRequestDone(NetworkRequest request, boolean loadMore) {
    }
}
