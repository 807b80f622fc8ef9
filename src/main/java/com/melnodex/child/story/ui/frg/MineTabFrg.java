/*
 * Builds the "mine" tab: a user panel header, a list of user items from DataManager with fixed
 * entries prepended, and a footer holding logout and settings rows. A row tap goes through
 * createFragmentForBean and FragmentNavigator, with a few types handled directly. The fragment
 * registers on EventBus in onCreate and unregisters in onDestroy. Its main-thread subscribers
 * refresh the adapter on favourite and download changes, reload on a show event and toggle the
 * footer on user events. createContentView sets listView, userPanel and footerView, which
 * onResume, onHiddenChanged and updateFooterVisibility then use.
 */
package com.melnodex.child.story.ui.frg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import callback.BeanFilter;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.DeviceInfo;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.mgr.DataManager2;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.FavEvents;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.melnodex.child.story.messagemgr.events.MessageEvents2;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.adapter.TabListAdapter;
import com.melnodex.child.story.ui.util.ActivityLauncher;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.ThrottleUtils;
import com.melnodex.child.story.ui.view.UserPanelView;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.utils.ViewUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineTabFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private TabListAdapter adapter;
	private View footerView;
	private View userPanel;

	/**
	 * Built in initListData with a zero works count in its summary, but never added to dataList
	 * there.
	 */
	private CommonBean worksItem;
	private ListView listView = null;
	private PagedList<CommonBean> dataList = new PagedList<>();
	private ProgressDialog progressDialog;

	/**
	 * Each entry is inserted at index 0, so the last one added ends up first. With user items [A,
	 * B] and the type 35 entry shown, the list becomes [35, A, B], then [38, 35, A, B], then [37,
	 * 38, 35, A, B].
	 */
	private void initListData()
	{
		worksItem = new CommonBean();
		worksItem.title = "我的作品";
		worksItem.type = 36;
		try
		{
			// Formatting failures are logged and leave summary unset, so the summary resource must
			// accept one long argument.
			worksItem.summary = String.format(getString(R.string.media_works_summary), 0L);
		} catch (Exception e)
		{
			Logger.e("lxpmoon", e);
		}

		CommonBean item;
		boolean cuSubed = DataManager2.getInstance().isSubscribed();
		// 已订阅，或开放期内的电信用户，显示流量包月
		if (cuSubed || (DataManager2.IsOpenToUser && DeviceInfo.isOperator(DeviceInfo.Operator.CTCC))) {
			item = new CommonBean();
			item.title = "流量包月";
			item.summary = "流量费全免，畅听多多";
			item.type = 35;
			dataList.add(0, item);
		}

		item = new CommonBean();
		item.title = "我关注的";
		item.type = 38;
		item.summary = "关注的人又有新作品啦";
		dataList.add(0, item);

		item = new CommonBean();
		item.title = "我喜欢的";
		item.type = 37;
		item.summary = "点赞的短视频都在这里哦";
		dataList.add(0, item);
	}

	/**
	 * Returns the logout row rather than the inflated footer. The footerView field therefore holds
	 * only that row, and updateFooterVisibility hides just logout while settings stays shown.
	 */
	private View createFooterView(ViewGroup parent)
	{
		View footerView = getInflater().inflate(R.layout.footer_mine_tab, parent, false);
		listView.addFooterView(footerView);

		View logoutLayout = footerView.findViewById(R.id.logout_layout);
		logoutLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				UserManager.getInstance().logOut(getHostActivity());
			}
		});

		footerView.findViewById(R.id.setting_layout).setOnClickListener(new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				EventBus.getDefault().post(new GradeEvents.SettingEvent());
			}
		});

		return logoutLayout;
	}

	private void addHeaderPanel(View contentView)
	{
		userPanel = new UserPanelView(getHostActivity());
		listView.addHeaderView(userPanel);
	}

	/**
	 * Sets displayStyle 8 and from "fav" on the passed bean itself before bundling it, so the list
	 * item is changed as a side effect. Types 9, 10, 11, 17 and 20 share MineAudioFrg, and any
	 * unlisted type falls back to AudioHomeFrg.
	 */
	private Fragment createFragmentForBean(CommonBean bean)
	{
		if (bean == null)
		{
			return null;
		}
		bean.displayStyle = 8;
		bean.from = "fav";
		Bundle bundle = bean.toBundle();
		switch (bean.type)
		{

		 case 9:
		 case 10:
		 case 11:
		 case 17:
		 case 20:
		 	return Fragment.instantiate(getHostActivity(), MineAudioFrg.class.getName(), bundle);

		 case 35:
			// Subscribers see their status page with no arguments; others get the package page
			// with type 0 and frm "main_tab".
			if (DataManager2.getInstance().isSubscribed()) {
				return Fragment.instantiate(getHostActivity(), FlowPkgStatusFrg.class.getName(), null);
			} else {
				Bundle bd = new Bundle();
				bd.putInt("type", 0);
				bd.putString("frm", "main_tab");
				return Fragment.instantiate(getHostActivity(), FlowPackageFrg.class.getName(), bd);
			}
		 case 1:
		 case 18:
		 {
		 	// The bean's bundle is set as arguments after newInstance, so it replaces whatever
		 	// arguments newInstance set.
		 	Fragment fragment = AudioBookListFrg.newInstance(true, bean);
		 	fragment.setArguments(bundle);
		 	return fragment;
		 }

		 case 15:
		 {
		 	Fragment fragment = VideoBookListFrg.newInstance(bean);
		 	fragment.setArguments(bundle);
		 	return fragment;
		 }
		 case 29:
        return Fragment.instantiate(getHostActivity(), StudyListFrg.class.getName(), bundle);

		 default:
		return Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), bundle);
		}
	}

	/**
	 * Resets the works summary to zero and removes only the first type-36 row, refreshing the
	 * adapter once.
	 */
	private void removeWorksItem()
	{
		if (worksItem == null)
		{
			return;
		}

		worksItem.summary = String.format(getString(R.string.media_works_summary), 0L);

		for (CommonBean item : dataList)
		{
			if (item.type != 36)
			{
				continue;
			}

			try
			{
				dataList.remove(item);
			} catch (Exception e)
			{
				Logger.e("lxpmoon", e);
			}
			adapter.refresh();
			break;
		}
	}

	/**
	 * Rebuilds dataList and a new adapter on every call. The adapter is attached only when
	 * listView already exists, so a call before createContentView leaves the list view unset.
	 */
	@Override public void loadDataWithLoading()
	{
		dataList.clear();
		dataList.addAll(DataManager.getInstance().getUserItems());

		initListData();

		adapter = new TabListAdapter(getHostActivity());
		adapter.setData(dataList);

		if (listView != null)
		{
			listView.setAdapter(adapter);
			adapter.setItemClickListener(this);
		}
		setState(2);
	}

	@Override protected View createContentView(ViewGroup parent)
	{
		View view = getInflater().inflate(R.layout.fragment_mine_tab, parent, false);

		listView = (ListView) view.findViewById(R.id.chapter_lv);
		// The header and footer must be added before loadDataWithLoading calls setAdapter, since
		// they are added through listView directly.
		listView.setOnItemClickListener(this);

		addHeaderPanel(view);
		footerView = createFooterView(listView);
		footerView.setVisibility(View.GONE);

		ViewUtils.setClickListener(view, R.id.weixin_firend, this);
		ViewUtils.setClickListener(view, R.id.weixin_circle, this);
		view.findViewById(R.id.btn_share_wxapp).setOnClickListener(this);

		setState(2);

		updateFooterVisibility();

		return view;
	}

	@Override public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{

		 case R.id.weixin_firend:
		 	UmengShareHelper.shareDefault(getHostActivity(), SHARE_MEDIA.WEIXIN, "erge_wx_maintab");
		 	UmengShareHelper.logEventWithValue("weixin_share", "好友");
		 	break;

		 case R.id.weixin_circle:
		 	UmengShareHelper.shareDefault(getHostActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, "erge_wxc_maintab");
		 	UmengShareHelper.logEventWithValue("weixin_share", "朋友圈");
		 	break;

		case R.id.btn_share_wxapp:
			// 分享到微信小程序
			UmengShareHelper.shareDefaultVideo(getHostActivity(), "maintab");
			break;
		}
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
	}

	@Override public void onDestroy()
	{
		super.onDestroy();

		EventBus.getDefault().unregister(this);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownDel(DownloadEvents.DownDelEvent e)
	{
		if (adapter != null)
		{
			adapter.refresh();
		}
	}

	@Override public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		if (!hidden)
		{
			((UserPanelView) userPanel).refreshIfDirty();
		}
	}

	@SuppressWarnings("rawtypes") @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		dataList = adapter.getItems();
		// The user panel header takes list positions, so tap position 1 with one header becomes
		// data index 0. Header and footer taps fall outside the range and are ignored.
		position -= listView.getHeaderViewsCount();
		if (dataList == null || dataList.size() <= position || position < 0)
		{
			return;
		}
		// Taps closer together than 500 ms under this key are dropped, so one double tap opens
		// only one screen.
		if (!ThrottleUtils.isAllowed("MineTag_onItemClick", 500))
		{
			return;
		}
		CommonBean bean = dataList.get(position);

		Fragment fragment = createFragmentForBean(bean);

		// Type 37 ignores the fragment just created and opens a like list built from a new bean.
		// Type 34 launches an activity, type 35 is shown by class name, and type 36 does nothing.
		if (bean.type == 37)
		{
            CommonBean like = new CommonBean.Builder()
                    .setDisplayStyle(8)
                    .setTitle("我喜欢的")
                    .setFrom("fav")
                    .build();
			Fragment frag = SVideoLikeListFrg.newInstance(like);
            FragmentNavigator.replace(R.id.app_child_layout, frag);

        } else if (bean.type == 38)
        {
            CommonBean attention = new CommonBean.Builder().setDisplayStyle(8)
                    .setTitle("我关注的")
                    .setFrom("attention")
                    .build();
        } else if (bean.type == 34)
		{

			ActivityLauncher.launch(getHostActivity());
		}
		else if (bean.type == 35)
		{
			FragmentNavigator.showFragment(fragment, fragment.getClass().getName());
		}
		else if (bean.type != 36) {
			FragmentNavigator.replace(R.id.app_child_layout, fragment);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Add_Fav(FavEvents.FavAddEvent event)
	{
		if (adapter != null)
		{
			adapter.refresh();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Del_Fav(final FavEvents.FavDelEvent event)
	{
		CommonBean bean = event.getBean();
		// Removes every row whose id matches the deleted favourite, and refreshes only when at
		// least one row was removed.
		if (adapter != null && adapter.removeMatching(new BeanFilter<CommonBean>()
		{
			@Override
			public boolean accept(CommonBean item)
			{
				return item.id == bean.id;
			}
		}))
		{
			adapter.refresh();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Show_Frg(MessageEvents2.ShowFragEvent event)
	{

		// Reloads the whole list when the show event targets this class.
		if (event.getTargetClass().equals(MineTabFrg.class))
		{
			loadDataWithLoading();
		}
	}

	@Override public void onResume()
	{
		super.onResume();

		((UserPanelView) userPanel).refreshIfDirty();
	}

	@Override protected void hideTitleBar()
	{
		// The title bar is made invisible before the superclass hides it.
		titleBar.setVisibility(View.INVISIBLE);
		super.hideTitleBar();
	}

	private void updateFooterVisibility()
	{
		footerView.setVisibility(UserManager.getInstance().getCurrentUser() != null ? View.VISIBLE : View.GONE);
	}

	@Override
	protected boolean isPreloadEnabled()
	{
		return false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_InfoChanged(UserEvents.InfoChangedEvent event)
	{
		updateFooterVisibility();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Loginout(UserEvents.LoginoutEvent event)
	{
		updateFooterVisibility();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Offline(UserEvents.OfflineEvent event)
	{
		updateFooterVisibility();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Online(UserEvents.OnlineEvent event)
	{
		updateFooterVisibility();
	}
}
