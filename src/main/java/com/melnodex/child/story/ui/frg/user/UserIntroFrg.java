/*
 * Displays a user intro as a single-row list through UserIntroAdapter, with no paging or network
 * loading. Loading inserts one empty CommonBean, restores any pending scroll offset, and sets
 * state 2 directly.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.user.UserIntroAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

public class UserIntroFrg extends UserScrollSubFrg {
	@Override
	public void loadPage(int pageNo) {

	}

	@Override
	public void refreshPage(int pageNO) {

	}

	@Override
	protected RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView recyclerView,
                                          int headerCount, int footerCount) {
		return new UserIntroAdapter(getHostActivity());
	}

	@Override
	protected void loadDataWithLoading() {
		PagedList<CommonBean> list = new PagedList<CommonBean>();
		list.add(new CommonBean());
		recyclerAdapter.setDataList(list);
		// Posted so the scroll runs after the list has laid out its row; the offset is then
		// cleared so it is applied only once.
		if (pendingScrollY != 0) {
			recyclerView.post(new Runnable() {

				@Override
				public void run() {
					recyclerView.scrollBy(0, pendingScrollY);
					pendingScrollY = 0;
				}
			});
		}

		setState(2);
	}

	public static UserIntroFrg create() {
		return createWithOffsets(0, 0);
	}

	public static UserIntroFrg createWithOffsets(int myOffset, int topOffset) {
		UserIntroFrg frg = new UserIntroFrg();

		frg.myOffset = myOffset;
		frg.topOffset = topOffset;

		return frg;
	}

	@Override
	protected boolean hasLocalData() {
		return true;
	}
}
