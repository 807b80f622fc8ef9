/*
 * Shows the user's albums in a paged list so one can be picked, with a header row for creating a
 * new album. Paging comes from LoadableFrg: createRequest builds the request for the current page,
 * parseResult appends each returned page to albumList and the adapter, and the load-more listener
 * calls loadMore. Pull to refresh is turned off. Picking a row hands the album to the listener
 * given to newInstance and navigates back. The header opens UserAddAlbumFrg and puts any album it
 * creates at the top of the list.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.ui.adapter.user.AlbumSelectAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.PullAndLoadListView;
import callback.Callback2;

import org.json.JSONObject;

public class UserAlbumSelectFrg extends LoadableFrg implements AdapterView.OnItemClickListener{
    /**
     * Albums accumulated across all loaded pages, kept on the fragment so that loadDataWithLoading
     * can reuse them instead of requesting again.
     */
    private PagedList<CommonBean> albumList = new PagedList<>();
    private PullAndLoadListView listView;
    private AlbumSelectAdapter albumAdapter;
    private UserAddAlbumFrg.AlbumCreateListener selectListener;
    /**
     * Passed into the album list request, narrowed to int there.
     */
    private long albumId;
    /**
     * Must run after listView is assigned and before setAdapter, the order older ListView versions
     * require for header views.
     */
    private void addCreateAlbumHeader() {
        View view = getInflater().inflate(R.layout.view_add_new_album,
                listView, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.addFragment(getHostActivity(),
                        R.id.app_child_layout, UserAddAlbumFrg.newInstance(new UserAddAlbumFrg.AlbumCreateListener() {
                            @Override
                            public void onAlbumResult(CommonBean album) {
                                // The new album goes to index 0 of albumList, and the adapter is
                                // reset with the whole list, so the album shows above the paged
                                // data.
                                albumList.add(0, album);
                                albumAdapter.setData(albumList);
                            }
                        }));
            }
        });
        listView.addHeaderView(view);
    }

    public static UserAlbumSelectFrg newInstance(long albumId,UserAddAlbumFrg.AlbumCreateListener listener) {
        UserAlbumSelectFrg frg = new UserAlbumSelectFrg();
        frg.albumId = albumId;
        frg.selectListener = listener;
        return frg;
    }
    /**
     * A refresh always asks for page 0; otherwise the page is pageNo from LoadableFrg. For
     * example, with pageNo 2 and pageSize 20 the non-refresh call requests page 2 of 20 items.
     */
    @Override
    protected NetworkRequest createRequest(boolean refresh) {
        NetworkRequest req = refresh ? ApiUrls.getAlbumList((int) albumId, 0, pageSize)
                : ApiUrls.getAlbumList((int) albumId, pageNo, pageSize);
        return req;
    }


    @Override
    protected void loadDataWithLoading() {
        // Reuses already loaded albums and skips the request; only an empty list triggers the base
        // class load.
        if (albumList != null && albumList.size() > 0) {
            albumAdapter.setData(albumList);
        } else {
            super.loadDataWithLoading();
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View rootview = getInflater().inflate(R.layout.common_listview_fragment,
                container, false);
        listView = (PullAndLoadListView) rootview
                .findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        // Cleared along with setRefreshable(false) so that the base class flag matches the list
        // view.
        refreshEnabled = false;
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        addCreateAlbumHeader();
        albumAdapter = new AlbumSelectAdapter(getHostActivity());
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(this);
        return rootview;
    }

    /**
     * The bean callback syncs each parsed album's download and local state through DataManager
     * before the album is stored.
     */
    @Override
    protected int parseResult(JSONObject response, boolean isCache) {
        if (response == null) {
            return getState();
        }
        PagedList<CommonBean> list = null;
        if (response.has("list")) {
            list = new ListParser<CommonBean>().parseList(response,
                    "list", ParserFactory.getInstance(), null,
                    new Callback2<CommonBean>() {
                        @Override
                        public CommonBean onResult(CommonBean bean, Object info) {
                            DataManager.getInstance().syncDownloadState(bean);
                            DataManager.getInstance().syncLocalState(bean);
                            return bean;
                        }
                    });
        }

        // A page is kept only if its number is at least pageNo; for example, with pageNo 3 a late
        // response for page 2 is dropped. albumList and the adapter are appended together so they
        // stay in step. Any non-null response returns 2, even when nothing was appended.
        if (list != null && list.getCurPage() >= pageNo) {
            albumList.appendList(list);
            albumAdapter.addList(list);
        }

        return 2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position counts the header row, and getItemAtPosition resolves it through the list's own
        // adapter. A null result skips the listener, but the fragment still goes back.
        CommonBean album = (CommonBean) parent.getItemAtPosition(position);
        if (album != null && selectListener != null) {
            selectListener.onAlbumResult(album);
        }
        FragmentNavigator.goBack(getHostActivity());
    }

    @Override
    public String getPageTitle() {
        return "选择专辑";
    }
}
