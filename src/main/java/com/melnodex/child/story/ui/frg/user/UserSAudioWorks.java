/*
 * Loads and shows the audio works (albums and songs) for albumId, tagged with userName. setAlbumId
 * resets the lists and starts a load, and buildRequest asks ApiUrls.getHomeList for a page.
 * parseResponse appends the parsed albumlist and list arrays to albumList and songList, and
 * refreshList then hands both to UserSongRecyclerAdapter and sets the footer. Row actions go to
 * AudioWorksListener, which, like DeleteCallback, reads and edits songList, albumList and
 * downloadController directly.
 */
package com.melnodex.child.story.ui.frg.user;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.user.UserSongRecyclerAdapter;
import com.melnodex.child.story.ui.controller.KeywordTipController;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.games.earlyedu.R;

import callback.Callback2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的创作-音频
 */
@Deprecated
public class UserSAudioWorks extends UserScrollSubFrg {


	protected static final int PAGE_SIZE = 5;
	private String userName = "";
	/**
	 * albumId selects what getHomeList fetches and is copied onto each parsed song.
	 * AudioWorksListener also passes it to UserAlbumSongFrg.
	 */
	long albumId;
	/**
	 * This field is created in createAdapter and attached to each bean that AudioWorksListener
	 * downloads.
	 */
	KeywordTipController downloadController = null;
	private View footerView = null;
	private View firstLoadingLayout = null;
	private View emptyDataLayout = null;
	private View loadFailedLayout = null;
	private View loadingLayout = null;
	protected PagedList<CommonBean> resultList = new PagedList<>();
	/**
	 * resetList replaces these lists rather than clearing them. DeleteCallback removes entries
	 * from them after a successful delete.
	 */
	PagedList<CommonBean> songList = new PagedList<>();
	PagedList<CommonBean> albumList = new PagedList<>();

	public static UserSAudioWorks newInstance(String userName) {
		UserSAudioWorks frg = new UserSAudioWorks();
		frg.userName = userName;
		return frg;
	}

	/**
	 * Resets paging, the visible rows, albumList and songList.
	 */
	public void resetList() {
		pageNo = 0;
		// New list objects replace the old ones, and the adapter receives them only on the next
		// refreshList.
		albumList = new PagedList<>();
		songList = new PagedList<>();
		if (recyclerAdapter != null) {
			recyclerAdapter.clearItems();
		}
		if (recyclerView != null) {
			recyclerView.scrollTo(0, 0);
		}
		resultList = new PagedList<>();
	}

	protected void refreshList() {
		List<PagedList<CommonBean>> audioWorksList = new ArrayList<>();
		audioWorksList.add(albumList);
		audioWorksList.add(songList);
		((UserSongRecyclerAdapter) recyclerAdapter).setLists(audioWorksList);
		if (!albumList.HasMore() && !songList.HasMore()) {
		}
		// Only songList chooses between the load-more footer (5) and completed (2), and an empty
		// adapter then overrides either choice with 4. For example, no more songs with three
		// albums shown gives 2, which hides the whole footer.
		showFooterState(songList.HasMore() ? 5 : 2);
		if (recyclerAdapter.isDataEmpty()) {
			showFooterState(4);
		}
	}

	public void setAlbumId(long albumIds) {
		// A repeat call for the same album that already has rows does nothing. Any other call,
		// including the first, resets and reloads.
		if (albumId == albumIds && recyclerAdapter != null && !recyclerAdapter.isDataEmpty()) {
			return;
		}
		albumId = albumIds;
		resetList();
		loadDataWithLoading();
	}

	// 1首次加载 2加载完成 3加载失败 4无数据 5加载更多
	protected void showFooterState(int state) {
		// Each view stays null until createAdapter inflates the footer, so earlier calls change
		// nothing. State 2 hides the footer itself. Any other state keeps the footer visible with
		// only the matching child shown, or no child for an unlisted value such as 0.
		if(firstLoadingLayout!= null) {
			firstLoadingLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		}
		if(loadingLayout != null) {
			loadingLayout.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
		}
		if(footerView != null) {
			footerView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
		}
		if (loadFailedLayout != null) {
			loadFailedLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
		}
		if(emptyDataLayout != null) {
			emptyDataLayout.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected NetworkRequest buildRequest(boolean isRefresh) {
		// A refresh starts again from page 0; otherwise pageNo is requested. The page size comes
		// from LoadableFrg.pageSize.
		if (isRefresh) {
			return ApiUrls.getHomeList(albumId, 0, LoadableFrg.pageSize);
		}
		return ApiUrls.getHomeList(albumId, pageNo, LoadableFrg.pageSize);
	}


	@Override
	protected int parseResponse(JSONObject json, boolean isFirstPage) {
		if (json == null) {
			return getState();
		}
		PagedList<CommonBean> arList = null;
		// Each array is parsed only when its key exists, so either list may stay null.
		if (json.has("albumlist")) {
			arList = new ListParser<CommonBean>().parse(json, "albumlist", ParserFactory.create(), null, null);
		}
		PagedList<CommonBean> slist = null;
		if(json.has("list")) {
			slist = new ListParser<CommonBean>().parse(json, "list", ParserFactory.create(), null, new Callback2<CommonBean>() {
				@Override
				public CommonBean onResult(CommonBean obj, Object param) {
					// Each parsed song has its download and local state synced from DataManager
					// and is tagged with this fragment's userName and albumId before it is stored.
					DataManager.getInstance().syncDownloadState(obj);
					DataManager.getInstance().syncLocalState(obj);
					obj.userName = userName;
					obj.albumId = albumId;
					return obj;
				}
			});
		}

		// When neither list holds items and rows are already shown, the current state is kept.
		// When the view is empty, it shows the no-data footer and still returns 2.
		if ((arList == null || arList.size() == 0) && (slist == null || slist.size() == 0)) {
			if (recyclerAdapter != null && !recyclerAdapter.isDataEmpty()) {
				return getState();
			}
			showFooterState(4);
			return 2;
		}
		albumList.appendList(arList);
		songList.appendList(slist);
		refreshList();
		return 2;
	}

	@Override
	protected RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int headerVeiwHeight, int footerViewHeight) {
		recyclerAdapter = new UserSongRecyclerAdapter(getHostActivity(), false);
		footerView = getInflater().inflate(R.layout.view_user_song_footer, this.recyclerView, false);
		loadFailedLayout = footerView.findViewById(R.id.load_failed_layout);
		firstLoadingLayout = footerView.findViewById(R.id.first_loading_layout);
		emptyDataLayout = footerView.findViewById(R.id.empty_data_layout);
		loadingLayout = footerView.findViewById(R.id.loading_layout);
		recyclerAdapter.setFooterView(footerView);
		// A positive headerVeiwHeight adds a blank spacer header of that height, and the header
		// takes focus. The layout manager below refuses focus-driven scrolling, so this focus does
		// not move the list.
		if (headerVeiwHeight > 0) {
			RelativeLayout headView = new RelativeLayout(getHostActivity());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerVeiwHeight);
			View tempView = new View(getHostActivity());
			headView.addView(tempView, lp);
			headView.setFocusableInTouchMode(true);
			headView.requestFocus();
			recyclerAdapter.setHeaderView(headView);
		}
		((UserSongRecyclerAdapter) recyclerAdapter).setActionListener(new AudioWorksListener(this));
		// downloadController reaches rows by adapter index: a change notifies that position, and
		// items are read from the adapter.
		downloadController = new KeywordTipController(new KeywordTipController.KeywordTipSource() {
			@Override
			public void onItemChanged(int index) {
				recyclerAdapter.notifyItemChanged(index);
			}

			@Override
			public CommonBean getItem(int index) {
				return recyclerAdapter.getItem(index);
			}
		});
		return recyclerAdapter;
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		LinearLayoutManager llm = new LinearLayoutManager(getContext()) {

			@Override
			public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
			                                             boolean immediate) {
				// Both overloads return false without scrolling, so a child gaining focus does not
				// pull the list to show it.
				return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
			}

			@Override
			public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
			                                             boolean focusedChildVisible) {
				return false;
			}
		};
		return llm;
	}
}
