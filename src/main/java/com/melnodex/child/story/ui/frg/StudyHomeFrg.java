/*
 * Shows a full-screen, non-paged list through StudyListAdapter, loaded from the request built by
 * ApiUrls.getPid33Games. onCreate replaces any category with a fixed one (source "default",
 * sourceId 25) and reads the showpadding argument, which onContentViewReady later applies as top
 * padding. Each load's results are placed in front of the items already collected. A skin received
 * over EventBus decides whether the empty state is shown.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SkinHelper;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.messagemgr.events.SkinEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.StudyListAdapter;
import com.melnodex.child.story.ui.controller.ItemActionController;
import com.melnodex.games.earlyedu.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {

    public static StudyHomeFrg newInstance(CommonBean catBean) {
        StudyHomeFrg fragment = new StudyHomeFrg();
        // The category set here does not last, because onCreate overwrites catBean.
        fragment.catBean = catBean;
        return fragment;
    }

    /**
     * Taken from the showpadding argument. It stays false when there are no arguments.
     */
    private boolean showPadding = false;
    /**
     * Null until a SkinReadyEvent arrives.
     */
    private SkinHelper skin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            showPadding = args.getBoolean("showpadding");
        }
        // Any category passed to newInstance is replaced, so favourite actions always use this
        // fixed source and id.
        catBean = new CommonBean();
        catBean.source = "default";
        catBean.sourceId = 25;
    }

    @Override
    protected boolean shouldShowEmpty() {
        // Until a skin arrives, the base rule decides. After that, the empty state is shown only
        // while the skin reports ready.
        if (skin == null)
            return super.shouldShowEmpty();

        return skin.isReady();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fav_btn) {
            ItemActionController.onFavClick(listAdapter, v, catBean, listView, getHostActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean src = listAdapter.getItem(position);
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Built on the first call and returned on every later one.
        if (listAdapter == null) {
            listAdapter = new StudyListAdapter(getHostActivity());
        }
        return listAdapter;
    }

    private ListParser<CommonBean> listSource;

    @Override
    protected ListParser<CommonBean> createListSource() {
        // One ListParser is kept and returned on each call.
        if (listSource == null) {
            listSource = new ListParser<>();
        }
        return listSource;
    }

    @Override
    protected void mergeLists(PagedList<CommonBean> currentList, PagedList<CommonBean> loadedlist,
                      PagedList<CommonBean> allList) {
        // Loaded items are inserted at index 0 of allList in their loaded order, and then
        // loadedlist is emptied. currentList is ignored. For example, allList [C] with loaded [A,
        // B] gives [A, B, C].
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
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onContentViewReady(View root) {
        if (showPadding) {
            // Top padding equal to navigation_panel_height is applied to the content layout.
            int paddingTop = getResources().getDimensionPixelSize(R.dimen.navigation_panel_height);
            contentLayout.setPadding(0, paddingTop, 0, 0);
            fitNavigationPanel();
        }
    }

    @Override
    public NetworkRequest createRequest(boolean isPagePull) {
        // The request uses pageNo and the shared LoadableFrg page size. isPagePull does not change
        // it.
        return ApiUrls.getPid33Games(pageNo, LoadableFrg.pageSize);
    }

    @Override
    protected void onPostLoad() {
        super.onPostLoad();
    }

    private View createLinkView(ViewGroup container) {
        View linkView = getInflater().inflate(R.layout.baby_study_link_view, container, false);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return linkView;
    }

    @Override
    protected boolean isAutoLoad() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(SkinEvents.SkinReadyEvent event) {
        this.skin = event.getSkin();
    }

    private static final String TAG = "StudyHomeFrg";
}
