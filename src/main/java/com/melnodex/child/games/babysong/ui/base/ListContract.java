package com.melnodex.child.games.babysong.ui.base;

import com.melnodex.child.story.base.network.NetworkRequest;

import org.json.JSONObject;

/**
 * Contract between a paged JSON list page and its loader.
 */
public class ListContract {

    public interface JsonLoadView extends LoadView {
        /** isFirstPage: true when the result starts a new list (first page or refresh). */
        void showJsonResult(JSONObject json, boolean isFirstPage);

        /** reason: the page that failed (0 = first page). */
        void onLoadFailed(int page, boolean refresh);
    }

    public interface LoadCallback {
        void loadPage(int rootId, boolean refresh);

        /** Sends a ready-made request through the same result path as loadPage. */
        void sendRequest(NetworkRequest request, boolean refresh);
    }

    public interface Presenter extends LoadCallback {
        void onRequestDone(NetworkRequest request, boolean loadMore);

        @Override
        default void sendRequest(NetworkRequest request, boolean refresh) {
        }
    }
}
