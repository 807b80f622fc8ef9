/*
 * Requests one page of games by handing NetworkManager2 a cache callback, a remote callback and an
 * error callback. Both result callbacks parse alike: the first page when navigation is wanted, or
 * any refresh, also parses the nested nav albums and goes to showNavAndList; every other page goes
 * to showList. Loading is shown only while the counter is zero and hidden by each callback.
 */
package com.melnodex.child.games.babysong.ui.main.game;

import android.util.Log;

import com.melnodex.child.games.babysong.model.BaseListModel;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameAlbum;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the game list. The page counter lives here and moves past the requested page
 * after a cache or remote result.
 */
public class GameListPresenter implements GameListContract.Loader {
    private GameListContract.View2 view;
    /**
     * Next page to request; 0 also means nothing has loaded yet.
     */
    private int page = 0;
    /**
     * Number of games requested per page.
     */
    private int pageSize = 30;

    public GameListPresenter(GameListContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadPage(final int pid, final boolean shownav, final boolean is_reflash_cache) {
        // The loading view appears only before the first page; after a refresh the counter is 1,
        // so later loads show none.
        if (page == 0) {
            view.showLoading();
        }
        // A refresh always asks for page 0 whatever the counter says: with the counter at 3, a
        // refresh requests page 0 and then sets the counter to 1.
        final int requestPage = is_reflash_cache ? 0 : page;
        final NetworkRequest request = ApiUrls.getGames(pid, requestPage, pageSize);
        Log.i("load", request.getUrl());
        NetworkManager2.getInstance()
            .request(request,
                new NetworkCallbacks.CacheCallback<JSONObject>() {
                    @Override
                    public void onCacheResult(JSONObject json) {
                        view.hideLoading();
                        Log.i("json cache", json.toString());
                        try {
                            // Nav albums come from the nested "nav" string; if it is missing
                            // getString throws, the catch below skips the view update, and this
                            // callback still advances the counter.
                            if ((requestPage == 0 && shownav) || is_reflash_cache) {
                                BaseListModel<GameAlbum> navModel = JsonUtils
                                    .getBaseListModel(
                                        json.getString("nav"),
                                        GameAlbum.class);
                                BaseListModel<Game> listModel = JsonUtils
                                    .getBaseListModel(
                                        json.toString(),
                                        Game.class);
                                int size = listModel.list.size();
                                view.showNavAndList(navModel.list, listModel.list, is_reflash_cache, listModel.hasmore);
                            } else {
                                BaseListModel<Game> listModel = JsonUtils.getBaseListModel(json.toString(), Game.class);
                                int size = listModel.list.size();
                                view.showList(listModel.list, listModel.hasmore);
                            }
                        } catch (JSONException e) {
                        }
                        if (is_reflash_cache) {
                            page = 1;
                        } else {
                            page = requestPage + 1;
                        }
                    }
                },
                true,
                new NetworkCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject json) {
                        Log.i("json page ", page + "  " + json.toString());
                        view.hideLoading();
                        try {
                            if ((requestPage == 0 && shownav) || is_reflash_cache) {
                                BaseListModel<GameAlbum> navModel = JsonUtils
                                    .getBaseListModel(
                                        json.getString("nav"),
                                        GameAlbum.class);
                                BaseListModel<Game> listModel = JsonUtils
                                    .getBaseListModel(
                                        json.toString(),
                                        Game.class);
                                int size = listModel.list.size();
                                view.showNavAndList(navModel.list, listModel.list,
                                    is_reflash_cache, listModel.hasmore);
                            } else {
                                BaseListModel<Game> listModel = JsonUtils.getBaseListModel(json.toString(), Game.class);
                                int size = listModel.list.size();
                                view.showList(listModel.list, listModel.hasmore);
                            }
                        } catch (JSONException e) {
                            // A parse failure here reports the requested page and returns before
                            // the counter moves, so the next call asks for the same page.
                            view.showError(requestPage);
                            return;
                        }
                        // Same page rule as the cache callback: a refresh resets to 1, otherwise
                        // the counter moves to the page after the requested one.
                        if (is_reflash_cache) {
                            page = 1;
                        } else {
                            page = requestPage + 1;
                        }
                    }

                    @Override
                    public void onRemoteStart() {

                    }
                },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        view.hideLoading();
                        // The error reports the counter rather than requestPage; for a refresh
                        // they differ, e.g. counter 3 while page 0 was requested.
                        view.showError(page);
                    }
                });
    }
}
