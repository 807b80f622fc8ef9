/*
 * Shows a paged list of users tied to userId, ten per request from ApiUrls.getFollowList, with
 * isFans passed through. Each parsed page is appended to userList and handed to the adapter by
 * showUsers, which also tells the list view whether more pages exist. Scrolling to the end calls
 * loadData. Tapping a row opens that user's home, and a row's follow button is toggled through
 * ItemActionController.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.UserParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.ui.adapter.user.UserRelationAdapter;
import com.melnodex.child.story.ui.controller.ItemActionController;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.ActivityLauncher;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONObject;

public class UserRelationsFrg extends LoadableFrg
    implements AdapterView.OnItemClickListener, View.OnClickListener {
  private long userId = 0;
  private boolean isFans = true;
  private PullAndLoadListView listView;
  private UserRelationAdapter adapter;
  private PagedList<DuoUser> userList = new PagedList<>();

  @Override
  protected NetworkRequest createRequest(boolean isRefresh) {
    // A refresh always asks for page 0; other loads ask for the current pageNo.
    if (isRefresh) {
      return ApiUrls.getFollowList(userId, isFans, 0, 10);
    }
    return ApiUrls.getFollowList(userId, isFans, pageNo, 10);
  }

  private void showUsers(PagedList<DuoUser> userList) {
    this.userList = userList;
    adapter.setData(userList);
    // HasMore decides whether the list keeps offering load-more.
    listView.setHasMore(this.userList.HasMore());
  }

  @Override
  protected boolean isPreloadEnabled() {
    return true;
  }

  @Override
  protected void loadDataWithLoading() {
    if (adapter != null) {
      adapter.clearItems();
    }
    // 4: 无数据
    if (getState() != 4 && (userList == null || userList.size() <= 0)) {
      super.loadDataWithLoading();
      return;
    }
    showUsers(userList);
  }

  @Override
  protected View createContentView(ViewGroup viewGroup) {
    View contentView = getInflater().inflate(R.layout.common_listview_fragment, viewGroup, false);
    listView = contentView.findViewById(R.id.content_lv);
    // Pull-to-refresh is off, so further pages arrive through load-more.
    listView.setRefreshable(false);
    listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

      @Override
      public void onLoadMore() {
        loadData();
      }
    });
    adapter = new UserRelationAdapter(getHostActivity());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    adapter.setFollowClickListener(this);
    return contentView;
  }

  @Override
  protected int parseResult(JSONObject json, boolean isFirstPage) {
    if (json == null) {
      return getState();
    }
    PagedList<DuoUser> curUserList = new ListParser<DuoUser>().parse(json, "list", UserParser.create(true), null, null);
    if (curUserList == null) {
      // If nothing was parsed, an empty userList gives state 4; otherwise the current state is
      // kept.
      if (userList.isEmpty()) {
        return 4;
      }
      return getState();
    }
    // A page numbered below pageNo, or one that arrives before the adapter exists, is dropped and
    // the state is left unchanged.
    if (curUserList.getCurPage() < pageNo || adapter == null) {
      return getState();
    }
    // Each accepted page is appended, the first page included.
    userList.appendList(curUserList);
    if (userList.size() == 0) {
      return 4;
    }
    showUsers(userList);
    return 2;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_follow_btn) {
      ItemActionController.toggleFollow(adapter, v, listView, getHostActivity());
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    DuoUser user = adapter.getItem(position);
    if (user != null) {
      // sourceType falls back to 0 when no commonBean is set.
      ActivityLauncher.startUserHome(getHostActivity(), commonBean == null ? 0 : commonBean.sourceType, user.getUid(), user.getName());
    }

  }

  public static UserRelationsFrg newInstance(long userId, boolean isFans) {
    UserRelationsFrg frg = new UserRelationsFrg();
    frg.userId = userId;
    frg.isFans = isFans;
    return frg;

  }
}
