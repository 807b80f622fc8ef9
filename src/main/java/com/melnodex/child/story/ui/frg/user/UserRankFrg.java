/*
 * Lists star users page by page from the server, keeping every page received so far in users and
 * feeding it to a UserRankAdapter. The adapter is created in initListView, because createAdapter
 * returns null. Row taps open the user's home, follow-button taps toggle following, and
 * UserFollowEvents redraw the rows of the affected user.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.UserParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.user.UserRankAdapter;
import com.melnodex.child.story.ui.controller.ItemActionController;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.ui.util.ActivityLauncher;
import com.melnodex.games.earlyedu.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserRankFrg extends DuoHomeListViewFrg {
    private PagedList<DuoUser> users = new PagedList<>();
    private UserRankAdapter rankAdapter;

    /**
     * The given bean is modified in place: its pageTag is overwritten rather than copied.
     */
    public static UserRankFrg create(CommonBean pbean) {
        UserRankFrg frg = new UserRankFrg();
        frg.isRootFrg = false;
        frg.parentBean = pbean;
        frg.parentBean.pageTag = "user_rank";
        return frg;
    }

    @Override
    protected void initListView(View view) {
        rankAdapter = new UserRankAdapter(getHostActivity());
        rankAdapter.setFrg(this);
        listView.setAdapter(rankAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return null;
    }

    private void updateAdapter() {
        if (rankAdapter != null && users != null) {
            rankAdapter.setData(users);
            listView.setHasMore(users.HasMore());
        }
    }

    @Override
    protected void loadDataWithLoading() {
        if (rankAdapter != null) {
            rankAdapter.notifyDataSetChanged();
        }

        // When users have already been loaded, the cached list is shown again without a new
        // request.
        if (users != null && users.size() > 0) {
            updateAdapter();
            setState(2);
            return;
        }

        super.loadDataWithLoading();
    }

    @Override
    protected int parseResult(JSONObject data, boolean clearOld) {
        if (data == null) {
            return getState();
        }
        PagedList<DuoUser> userList = new ListParser<DuoUser>().parse(data, "list", UserParser.create(false), null, null);
        // Drops responses that fail to parse, arrive before the adapter exists, or belong to an
        // older page. For example, with pageNo at 3, a response for page 2 is ignored and the
        // current state is kept.
        if (userList == null || userList.getCurPage() < pageNo || rankAdapter == null) {
            return getState();
        }

        // A refresh replaces the accumulated list; otherwise the new page is appended.
        if (clearOld) {
            users = new PagedList<>();
        }
        users.appendList(userList);
        // Returns state 4 when nothing has accumulated, and state 2 after the adapter has been
        // updated.
        if (users == null || users.size() == 0) {
            return 4;
        }

        updateAdapter();

        return 2;
    }

    @Override
    protected NetworkRequest createRequest(boolean clearOld) {
        // A refresh always requests page 0; later loads use the current pageNo.
        if (clearOld) {
            return ApiUrls.getStarUsers(0, pageSize);
        }
        return ApiUrls.getStarUsers(pageNo, pageSize);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_follow_btn) {
            ItemActionController.toggleFollow(rankAdapter, v, listView, getHostActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DuoUser user = rankAdapter.getItem(position);
        if (user != null) {
            // A null parentBean falls back to source type 0.
            ActivityLauncher.startUserHome(getHostActivity(), parentBean == null ? 0 : parentBean.sourceType, user.getUid(), user.getName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_User_Follow(UserEvents.UserFollowEvent event) {
        long userId = event.getUserId();

        // Checks every row, since the same uid may appear more than once; each match is redrawn.
        for (int i = 0; i < rankAdapter.getCount(); i++) {
            DuoUser user = rankAdapter.getItem(i);
            if (user != null && user.getUid() == userId) {
                listView.refreshItem(i);
            }
        }
    }
}
