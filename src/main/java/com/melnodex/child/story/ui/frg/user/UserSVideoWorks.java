/*
 * Shows a user's video works in a staggered grid with getSpanCount columns. setUserId resets and
 * reloads unless the same user already has rows. buildRequest pages through ApiUrls.getWorksList.
 * parseResponse filters out empty or stale pages, resets on the first page and passes the rest to
 * appendResult, which feeds both the adapter and videoList. Tapping a cell plays the adapter's
 * full data list from that position through MediaManager.
 */
package com.melnodex.child.story.ui.frg.user;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.UserVideoListAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.games.earlyedu.R;

import org.json.JSONObject;

@Deprecated
public class UserSVideoWorks extends UserScrollSubFrg {

	private long userId = 0;
	private boolean hasMore = false;
	private View footerView;
	protected PagedList<CommonBean> videoList = new PagedList<>();

	public static UserSVideoWorks newInstance() {
		return new UserSVideoWorks();
	}

	public static UserSVideoWorks newInstance(long userId) {
		UserSVideoWorks fragment = new UserSVideoWorks();
		fragment.userId = userId;
		return fragment;
	}

	public void setUserId(long userId) {
		// If the same user's rows are already shown, nothing happens. Otherwise, for example when
		// switching from user 3 to user 8, the list is reset and loadDataWithLoading runs.
		if (this.userId == userId && recyclerAdapter != null && !recyclerAdapter.isDataEmpty()) {
			return;
		}
		this.userId = userId;
		resetList();
		loadDataWithLoading();
	}

	public void resetList() {
		// pageNo returns to 0 and videoList gets a new list, so the next request starts at the
		// first page.
		pageNo = 0;
		if (recyclerAdapter != null) {
			recyclerAdapter.clearItems();
		}
		if (recyclerView != null) {
			recyclerView.scrollTo(0, 0);
		}

		videoList = new PagedList<>();
	}


	@Override
	protected NetworkRequest buildRequest(boolean isRefresh) {
		// userId stays 0 when newInstance() is used without an id, and then no request is built.
		if (userId == 0) {
			return null;
		}

		if (isRefresh) {
			return ApiUrls.getWorksList(userId, 0, LoadableFrg.pageSize);
		}

		return ApiUrls.getWorksList(userId, pageNo, LoadableFrg.pageSize);
	}

	@Override
	protected int parseResponse(JSONObject json, boolean isFirstPage) {
		if (json == null) {
			return getState();
		}
		PagedList<CommonBean> resultList = null;

		if (json.has("list")) {
			resultList = new ListParser<CommonBean>().parse(json, "list", ParserFactory.create(), null, null);
		}
		if (resultList == null || resultList.size() == 0) {
			// An empty page returns 4 when nothing is shown yet; otherwise it keeps the current
			// state.
			if (recyclerAdapter == null || recyclerAdapter.isDataEmpty()) {
				return 4;
			}
			return getState();
		}
		// A response for a page older than pageNo (unless it is the first page), or one arriving
		// before the adapter exists, is ignored.
		if ((!isFirstPage && resultList.getCurPage() < pageNo) || recyclerAdapter == null) {
			return getState();
		}
		// A first page replaces what is shown: resetList clears the adapter and videoList before
		// the refreshed items are appended.
		if (isFirstPage) {
			resetList();
		}
		return appendResult(resultList);
	}

	@Override
	protected RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int headerVeiwHeight, int footerViewHeight) {
		recyclerAdapter = new UserVideoListAdapter(getHostActivity(), getSpanCount());
		footerView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
		recyclerAdapter.setFooterView(footerView);
		if (headerVeiwHeight > 0) {
			RelativeLayout headView = new RelativeLayout(getHostActivity());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, headerVeiwHeight);
			View tempView = new View(getHostActivity());
			headView.addView(tempView, lp);
			headView.setFocusableInTouchMode(true);
			headView.requestFocus();
			recyclerAdapter.setHeaderView(headView);
		}
		recyclerAdapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int pos, View view) {
				// Without a commonBean, a bean with source type 0 and type 103 is built for the
				// PlayEntry. In both cases the full data list and the tapped position are passed.
				if (commonBean != null) {
					PlayEntry playModel = new PlayEntry(commonBean, recyclerAdapter.getDataList(), pos);
					MediaManager.getInstance().play(getHostActivity(), playModel);
				} else {
					CommonBean bean = new CommonBean.Builder().setSourceType(0).setType(103).build();
					PlayEntry playModel = new PlayEntry(bean, recyclerAdapter.getDataList(), pos);
					MediaManager.getInstance().play(getHostActivity(), playModel);
				}
			}
		});
		return recyclerAdapter;
	}

	/**
	 * Both the adapter and the layout manager read this value, so an override changes the column
	 * count in both together.
	 */
	protected int getSpanCount(){
		return 3;
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL){
			@Override
			public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
			                                             boolean immediate) {
				// As in the audio list, both overloads return false, so focus on the spacer header
				// does not scroll the grid.
				return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
			}

			@Override
			public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
			                                             boolean focusedChildVisible) {
				return false;
			}
		};
		// GAP_HANDLING_NONE keeps the grid from moving items to close gaps, and prefetching lets
		// upcoming items be prepared ahead of scrolling.
		llm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		llm.setItemPrefetchEnabled(true);
		return llm;
	}

	protected int appendResult(PagedList<CommonBean> res) {
		// A null page is ignored and the current state is kept.
		if (res == null) {
			return getState();
		}

		recyclerAdapter.appendItems(res);
		videoList.appendList(res);
		// When this page reports no more after it, the base class shows its no-more footer and the
		// adapter drops its footer view.
		if (!res.HasMore()) {
			super.showNoMoreFooter();
			recyclerAdapter.removeFooter();
		}
		// Returns 4 if the adapter is still empty after appending, and 2 otherwise.
		if (recyclerAdapter.isDataEmpty()) {
			return 4;
		}

		return 2;
	}
}
