/*
 * Shows a list that is handed in when the fragment is built, instead of fetching pages, and opens
 * a detail fragment for a tapped row. newInstance copies the given items into this fragment's own
 * PagedList. onLoadData then gives that whole list to the adapter in one step, with paging turned
 * off. The category's type picks the adapter class, and clicks pass the category's source and
 * sourceId to ItemActionController to build the target fragment.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.FavouriteListAdapter;
import com.melnodex.child.story.ui.adapter.ItemListAdapter;
import com.melnodex.child.story.ui.controller.ItemActionController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.games.earlyedu.R;

public class SetlistFrg extends SetHomeFrg implements View.OnClickListener {

    /**
     * Initialised here, so it is never null. newInstance is the only place that adds items to it.
     */
    private PagedList<CommonBean> itemList = new PagedList<>();

    public static SetlistFrg newInstance(PagedList<CommonBean> items) {
        SetlistFrg fragment = new SetlistFrg();
        fragment.itemList.appendList(items);
        return fragment;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }


    @Override
    protected void onLoadData() {
        listAdapter.setList(itemList);
        // pageNo is advanced as it would be after a normal page load, even though every item is
        // shown at once.
        pageNo++;
        // The list view's has-more state follows the supplied list's HasMore flag, not a server
        // response.
        listView.setHasMore(itemList != null && itemList.HasMore());
        setState(2);
    }

    @Override
    protected void onContentViewReady(View contentView) {

    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is built once and then reused. A category of type 15 gets a
        // FavouriteListAdapter. Any other type, or a null category, gets an ItemListAdapter.
        if (listAdapter == null) {
            if (catBean != null && catBean.type == 15) {
                listAdapter = new FavouriteListAdapter(getHostActivity());
            } else {
                listAdapter = new ItemListAdapter(getHostActivity());
            }
        }
        return listAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean dataBean = listAdapter.getItem(position);
        // Both an item and a category are needed, because the category provides the source and
        // sourceId for the target fragment and its bundle.
        if (dataBean != null && catBean != null) {
            Fragment frg = ItemActionController.createFragment(dataBean, catBean.source, catBean.sourceId);
            frg.setArguments(dataBean.toSourceBundle(catBean.source, catBean.sourceId));
            FragmentNavigator.showFragment(R.id.app_child_layout, frg);
        }
    }

    @Override
    public String getTitle() {
        // When no category has been set, a fixed fallback title is used.
        return catBean == null ? "未知分类" : catBean.name;
    }
}
