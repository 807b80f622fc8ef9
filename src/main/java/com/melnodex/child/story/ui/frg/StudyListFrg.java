/*
 * Lists items through StudyListAdapter using a single non-paged request. The request is built from
 * the category's id when a category bean is set. Without one, it falls back to
 * ApiUrls.getPid33Games. Results are placed before the items already held, and the title uses the
 * same null check as the request.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.StudyListAdapter;

public class StudyListFrg extends DuoHomeListViewFrg implements View.OnClickListener {

    @Override
    public NetworkRequest createRequest(boolean isPagePull) {
        // A category's id selects what is fetched. Without a category, the same request as
        // StudyHomeFrg is used.
        if (catBean != null) {
            return ApiUrls.getGames(catBean.id, pageNo, LoadableFrg.pageSize);
        } else {
            return ApiUrls.getPid33Games(pageNo, LoadableFrg.pageSize);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean src = listAdapter.getItem(position);
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Created on the first call and returned on every later one.
        if (listAdapter == null) {
            listAdapter = new StudyListAdapter(getHostActivity());
        }
        return listAdapter;
    }

    private ListParser<CommonBean> listSource;

    @Override
    protected ListParser<CommonBean> createListSource() {
        if (listSource == null) {
            listSource = new ListParser<>();
        }
        return listSource;
    }

    @Override
    protected void mergeLists(PagedList<CommonBean> currentList, PagedList<CommonBean> loadedlist,
                      PagedList<CommonBean> allList) {
        // Loaded items are inserted ahead of allList's existing items in order, and then
        // loadedlist is cleared. For example, allList [X] with loaded [Y, Z] gives [Y, Z, X].
        if (loadedlist != null && allList != null) {
            allList.addAll(0, loadedlist);
            loadedlist.clear();
        }
    }


    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected String getTitle() {
        // When there is no category, a fixed title is used.
        return catBean == null ? "宝宝学" : catBean.name;
    }


    private static final String TAG = "StudyListFrg";
}
