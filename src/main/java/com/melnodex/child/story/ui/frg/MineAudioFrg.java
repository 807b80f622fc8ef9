/*
 * Shows one of the user's own audio lists, chosen by bean.type, in the AudioHomeFrg list screen
 * with swipe, preload and pull disabled. loadDataWithLoading takes the list from DataManager
 * through getListByType and hands it to the adapter. Each row's download button deletes that item,
 * and tapping a row plays a copy of the shown rows. For type 9 the status button also clears the
 * whole downloaded list after a confirm dialog.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

public class MineAudioFrg extends AudioHomeFrg
{
	/**
	 * Maps bean.type to a DataManager list: 10 gives favourites, 9 downloads and 11 history. A
	 * null bean or any other type gives null, which loadDataWithLoading handles like an empty
	 * list.
	 */
	private PagedList<CommonBean> getListByType()
	{
		if (bean == null)
		{
			return null;
		}

		switch (bean.type)
		{
		 case 10:
		 	return DataManager.getInstance().getFavList();

		 case 9:
		 	return DataManager.getInstance().getDownloadedList();

		 case 11:
		 	return DataManager.getInstance().getHistoryList();
		}

		return null;
	}

	@Override
	protected View createEmptyView(ViewGroup parent)
	{
		String wrappers = "您的列表是空的\n请到\"宝宝听\"下载";
		String musicStory = getTitle();
		// A title ending in 故事 appends 故事 to the message; any other title appends 儿歌.
		if (!musicStory.endsWith("故事")) {
			musicStory = "儿歌";
		} else {
			musicStory = "故事";
		}
		wrappers += musicStory;
		View emptyView = getInflater().inflate(R.layout.my_list_empty_view, null);
		TextView tv = ViewUtils.setText(emptyView, R.id.empty_indicate_tv, wrappers);
		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myaudio, 0, 0, 0);
		return emptyView;
	}

	@Override protected void loadDataWithLoading()
	{
		// Data is read locally, so state 4 (null or empty) or state 2 is set at once, and pull is
		// switched off in both branches.
		PagedList<CommonBean> list = getListByType();
		if (list == null || list.size() == 0)
		{
			setState(4);
		}
		else
		{
			adapter.setData(list);
			setState(2);
		}
		pullView.setPullEnabled(false);
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter()
	{
		if (adapter == null)
		{
			// The adapter is built only once, and its download button is enabled because onClick
			// uses it as the per-row delete control.
			adapter = new AudioListAdapter(getHostActivity());
			AudioListAdapter audioAdapter = (AudioListAdapter)adapter;
			audioAdapter.setShowDownloadButton(true);
		}

		return adapter;
	}

	@Override
	public final void onClick(View v)
	{
		CommonBean commonBean;
		int vid = v.getId();
		if (vid == R.id.download_btn)
		{
			// 处理删除事件。
			int position = Integer.parseInt(v.getTag().toString());
			commonBean = adapter.getItem(position);
			if (null == commonBean)
			{
				return;
			}

			if (bean != null)
			{
				// Type 9 deletes a download; every other type, history included, is uncollected
				// and logged as a "fav" action.
				if (bean.type == 9)
				{
					DataManager.getInstance().deleteDownload(commonBean);
				}
				else
				{
					DataManager.getInstance().uncollect(commonBean);

					Analytics.logItemAction(commonBean.id, bean.id, false, "fav");
				}
				// The view changes only if the row was really removed, and removing the last row
				// switches to state 4.
				if (adapter.removeItem((position))) {

					if (adapter.getCount() == 0) {
						setState(4);
					} else {
						adapter.notifyDataSetChanged();
					}
				}

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> par, View view, int position, long id)
	{
		// The player gets a fresh copy of the adapter's rows with hasMore false, starting at the
		// tapped position.
		PagedList<CommonBean> list = new PagedList<>();
		list.addAll(adapter.getItems());
		list.setHasMore(false);
		MediaPlayerManager.getInstance(getHostActivity()).playList(list, bean, position);
	}

	@Override
	protected void onShowContent() {
		if (bean != null && bean.type == 9) {
			statusButton.setStatusImage("icon_delete");
			statusButton.setVisibility(View.VISIBLE);

			statusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DialogBuilder.create(getHostActivity(), R.id.common_dialog)
							.show("提示", "确定要清空列表么？", new DialogButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											DataManager.getInstance().clearDownloaded();
											adapter.clearItems();
											adapter.refresh();
											setState(4);
										}
									}),
									new DialogButton("取消", null));
				}
			});
		}
	}

	@Override
	protected boolean isSwipeEnabled() {
		return false;
	}

	@Override
	protected boolean isPreloadEnabled() {
		return false;
	}

	@Override protected String getTitle()
	{
		return bean == null ? "未知分类" : bean.title;
	}

}
