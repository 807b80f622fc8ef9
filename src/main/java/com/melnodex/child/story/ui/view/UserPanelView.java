/*
 * Shows a user panel with the account header, VIP status and two horizontal strips: recent history
 * and downloads. The panel registers with EventBus when it is built. Login and user-info events
 * redraw the header at once. History events and download add or delete events only set dirty
 * flags, which refreshIfDirty consumes to rebuild the lists from the database. Download-finish and
 * database-move events rebuild the download list immediately. Clicks on list items, the header and
 * the VIP controls open other screens, a login dialog or a VIP bind popup, using the held
 * activity.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.messagemgr.events.MoveDbEvent;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.activity.user.UserHomeActivityV2;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.down.UserDownAdapter;
import com.melnodex.child.story.ui.adapter.down.UserHisAdapter;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.ui.view.popup.LoginDialog;
import com.melnodex.child.story.ui.view.popup.VipBindPopup;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.DuoImageView;

import entities.CollectionSources;
import entities.HisData;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import date.DateValue;

import callback.Callback2;
import callback.ResultCallback;

public class UserPanelView extends RelativeLayout implements View.OnClickListener {
	private Activity activity;
	private View userPanel;
	private ImageView avatarIv;
	private TextView userNameTv;
	private TextView subtitleTv;
	private View vipPanel;
	private TextView vipTipsTv;
	private ImageView vipCoverIv;
	private TextView vipTimeTv;
	private DuoImageView vipBindTv;
	private TextView vipInfoTv;
	private TextView vipInfoTipsTv;
	private TextView goHomeTv;
	private RecyclerView hisRecycler;
	private RecyclerView downRecycler;

	private UserHisAdapter hisAdapter;
	private UserDownAdapter downAdapter;

	// 如果收到新增历史的消息，置位此项，下次进入页面时，检测此项，然后刷新历史记录
	private boolean hisDirty;
	/**
	 * Set by download add and delete events and on re-attach; like hisDirty, cleared only by
	 * refreshIfDirty.
	 */
	private boolean downDirty;

	/**
	 * Starts at 0, which is STATE_LOGGED_OUT, and is rewritten by every refreshUserInfo call.
	 * onClick reads it to choose between the login dialog and the user home screen.
	 */
	private int loginState;
	private int STATE_LOGGED_OUT = 0;
	private int STATE_LOGGED_IN = 1;

	/**
	 * Maps a history book's rid to its PlayEntry. buildHisList clears it and hands it to
	 * HisData.toPagedList, and playHistoryBook reads it, so it only matches the list as last
	 * built.
	 */
	private HashMap<Integer, PlayEntry> hisMap = new HashMap<>();

	public UserPanelView(Activity act) {
		super(act);
		// Any exception from registration is ignored, so the view is still built.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
		activity = act;
		init(act, null);
	}

	/**
	 * This constructor leaves activity null. The click handlers pass activity to screen starters,
	 * so callers supply it with setActivity first.
	 */
	public UserPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
		init(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructors already register, so the first attach skips this block. After a detach
		// has unregistered the view, re-attaching registers it again and marks both lists dirty,
		// because events sent while detached were missed.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
			hisDirty = true;
			downDirty = true;
			refreshUserInfo();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters on every detach, so the flag-setting handlers stop until the view is
		// attached again.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Loginout(UserEvents.LoginoutEvent event) {
		refreshUserInfo();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Online(UserEvents.OnlineEvent event) {
		refreshUserInfo();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Offline(UserEvents.OfflineEvent event) {
		refreshUserInfo();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_InfoChanged(UserEvents.InfoChangedEvent event) {
		refreshUserInfo();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHisDel(HistoryEvents.HistoryDeletedEvent par) {
		hisDirty = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHisAdd(HistoryEvents.HistoryAddedEvent par) {
		hisDirty = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownFin(DownloadEvents.DownloadFinishEvent par) {
		// Rebuilds now, unlike the add and delete handlers, which only mark the list dirty.
		downAdapter.setData(buildDownList());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownAdd(DownloadEvents.DownloadAddEvent par) {
		downDirty = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownDel(DownloadEvents.DownDelEvent par) {
		downDirty = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMoveDb(MoveDbEvent par) {
		downAdapter.setData(buildDownList());
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Callers run this when the panel is shown again. Each flag is cleared before its rebuild, so
	 * each pending change causes one database query.
	 */
	public void refreshIfDirty() {
		if (hisDirty) {
			hisDirty = false;
			hisAdapter.setData(buildHisList());
		}
		if (downDirty) {
			downDirty = false;
			downAdapter.setData(buildDownList());
		}
	}

	public void init(Context context, AttributeSet attrs) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view, so every findViewById below searches the inflated layout. The
		// lists and the attribute check run before refreshUserInfo, which needs all the header and
		// VIP views found.
		layoutInflater.inflate(R.layout.view_user_panel, this);
		userPanel = findViewById(R.id.user_panel);
		userPanel.setOnClickListener(this);

		avatarIv = findViewById(R.id.login_usr_iv);
		avatarIv.setOnClickListener(this);
		userNameTv = findViewById(R.id.tv_user_name);

		subtitleTv = findViewById(R.id.subtitle_tv);

		vipPanel = findViewById(R.id.vip_panel);
		vipPanel.setOnClickListener(this);
		vipTipsTv = findViewById(R.id.vip_tips_tv);
		vipCoverIv = findViewById(R.id.vip_item_cover);
		vipTimeTv = findViewById(R.id.vip_time_tv);
		vipBindTv = findViewById(R.id.vip_bind_tv);
		vipBindTv.setOnClickListener(this);
		vipInfoTv = findViewById(R.id.tv_vip_info);
		vipInfoTv.setOnClickListener(this);
		vipInfoTipsTv = findViewById(R.id.vip_info_tips_tv);
		vipInfoTipsTv.setOnClickListener(this);
		goHomeTv = findViewById(R.id.go_home_tv);

		findViewById(R.id.tv_his).setOnClickListener(this);
		findViewById(R.id.tv_down).setOnClickListener(this);

		initHisList();
		initDownList();
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					com.melnodex.child.games.babysong.R.styleable.UserPanelView);
			// Reads the first styleable attribute, defaulting to true. Only an explicit false
			// hides the VIP panel.
			boolean visible = typedArray.getBoolean(0, true);
			if (!visible) {
				vipPanel.setVisibility(View.GONE);
			}
			typedArray.recycle();
		}
		refreshUserInfo();
	}

	private void initHisList() {
		hisRecycler = (RecyclerView) findViewById(R.id.rv_his);

		hisAdapter = new UserHisAdapter(getContext());

		hisRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		hisRecycler.setAdapter(hisAdapter);
		hisAdapter.setData(buildHisList());
		// The more entry is checked first. For history type 2, rid 34 opens the audio story
		// container and any other rid shows AudioBookListFrg at the saved position. Types 1 and 11
		// replay through hisMap. Any other type does nothing.
		hisAdapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position, View view) {
				DownloadTaskManager task = hisAdapter.getItem(position);
				CommonBean cbook = task.getBean();
				//点击了查看更多
				if (task.isMore()) {
					HistoryActivity.start(activity);
				}
				else if (task.hisType == 2) {
					if (cbook.rid == 34) {
						cbook.source = "his_audio_user";
						cbook.sourceType = 8;
						ContainerActivity.startAudioStory(activity, cbook);
					}
					else {
						cbook.source = "his_audio_user";
						cbook.sourceType = 8;
						Fragment frg = AudioBookListFrg.newInstance(true, cbook, task.getPosition());
						frg.setArguments(cbook.toBundle());
						FragmentNavigator.showFragment(R.id.app_child_layout, frg);
					}
				}
				else if (task.hisType == 1 || task.hisType == 11) {
					playHistoryBook(cbook);
				}
			}
		});
	}

	/**
	 * Plays only when hisMap holds an entry for the rid with at least one item. The parent book is
	 * tagged with the history source before MediaManager starts playback.
	 */
	private void playHistoryBook(CommonBean cbook) {
		if (cbook == null) {
			return;
		}
		PlayEntry entry = hisMap.get(cbook.rid);
		if (entry != null && entry.size() >= 1) {
			CommonBean parent = entry.mParentBook;
			if (parent != null) {
				parent.source = "his_video_user";
				parent.sourceType = 8;
			}
			MediaManager.getInstance().play(activity, entry);
		}
	}

	private void initDownList() {
		downRecycler = (RecyclerView) findViewById(R.id.rv_down);

		downAdapter = new UserDownAdapter(getContext());

		downRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		downRecycler.setAdapter(downAdapter);
		downAdapter.setData(buildDownList());

		// The more entry opens download management. Type 3 opens the item tagged as an audio
		// download, type 2 opens collection detail, type 1 opens the download list, and any other
		// type is ignored.
		downAdapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				DownloadTaskManager task = downAdapter.getItem(position);
				CommonBean cbook = task.getBean();
				if (task.isMore()) {
					DownloadMgtActivity.start(activity);
				}
				else if (task.getType() == 3) {
					cbook.source = "down_audio_user";
					cbook.sourceType = 8;
					MgtContainerActivity.start(activity, cbook);
				}
				else if (task.getType() == 2) {
					cbook.source = "down_video_user";
					MgtContainerActivity.startCollectionDetail(activity, cbook);
				}
				else if (task.getType() == 1) {
					MgtContainerActivity.startDownloadList(activity);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Read once per click. The logged-in branch uses its uid and name, while the choice of
		// branch rests on loginState from the last refresh.
		final DuoUser user = UserManager.getInstance().getCurrentUser();
		switch (v.getId()) {
		case R.id.login_usr_iv:
		case R.id.user_panel:
			if (loginState != STATE_LOGGED_IN) {
				LoginDialog dialog = LoginDialog.getInstance(activity);
				// After login, the bind popup is shown only when the user manager reports an
				// unbound VIP. A successful bind calls bindVip.
				dialog.setCallback(new Callback2<DuoUser>() {
					@Override
					public DuoUser onResult(DuoUser user, Object extra) {
						if (UserManager.getInstance().hasUnboundVip()) {
							VipBindPopup.create(new ResultCallback() {
								@Override
								public void fail(int code) {
								}

								@Override
								public void success() {
									UserManager.getInstance().bindVip();
								}
							}).onShow(v);
						}
						return null;
					}
				});
				dialog.onShow(v);
			}
			else {
				// Started through getContext() rather than activity, so this path works without
				// setActivity.
				Intent intent = new Intent(getContext(), UserHomeActivityV2.class);
				intent.putExtra("uid", user.getUid());
				intent.putExtra("name", user.getName());
				getContext().startActivity(intent);
			}
			break;
		case R.id.tv_down:
			DownloadMgtActivity.start(activity);
			break;
		case R.id.tv_his:
			HistoryActivity.start(activity);
			break;
		case R.id.vip_bind_tv:
			// Binding needs an online user. Otherwise a toast and the login dialog appear, and
			// that dialog's callback opens the bind popup on any result.
			if (user != null && user.isOnline()) {
				showLogoutPopup(v);
			}
			else {
				ToastUtil.show("请登录帐号进行绑定");
				LoginDialog dialog = LoginDialog.getInstance(activity);
				dialog.setCallback(new Callback2<DuoUser>() {
					@Override
					public DuoUser onResult(DuoUser user, Object extra) {
						showLogoutPopup(v);
						return null;
					}
				});
				dialog.onShow(v);
			}
			break;
		}
	}

	/**
	 * Despite the name, this shows the VIP bind popup. Only success acts, by calling bindVip;
	 * failure codes are ignored.
	 */
	private void showLogoutPopup(View v) {
		VipBindPopup popup = VipBindPopup.create(new ResultCallback() {
			@Override
			public void fail(int code) {
			}

			@Override
			public void success() {
				UserManager.getInstance().bindVip();
			}
		});
		popup.onShow(v);
	}

	/**
	 * Appends one sentinel entry flagged as more once the list holds 20 or more entries. For
	 * example, 20 entries become 21, the last being the sentinel, while 19 stay unchanged. The
	 * click handlers test isMore before any other branch.
	 */
	private void addMoreItem(PagedList<DownloadTaskManager> list) {
		if (list == null) {
			return;
		}
		if (list.size() >= 20) {
			DownloadTaskManager manager = new DownloadTaskManager();
			manager.setMore(true);
			list.add(manager);
		}
	}

	private PagedList<DownloadTaskManager> buildDownList() {
		// Builds the list from type 3 collections.
		PagedList<DownloadTaskManager> list = CollectionSources.toPagedList(DbManager.getInstance().getCollectionDao().queryCollectionsByType(3));
		DownloadTaskManager manager = DbManager.getInstance().getDownDao().getCurrent();
		// The current download is put first, before addMoreItem, so it counts toward the
		// threshold: 19 collections plus a current task make 20 and add the more entry.
		if (manager != null) {
			list.add(0, manager);
		}
		addMoreItem(list);
		return list;
	}

	private PagedList<DownloadTaskManager> buildHisList() {
		List<HisData> list = DbManager.getInstance().getHistoryDao().getAll();
		// Cleared before the query so stale entries cannot survive a rebuild, even when the query
		// returns null.
		hisMap.clear();
		if (list == null) {
			hisRecycler.setVisibility(GONE);
			// A null result hides the strip and returns an empty list, leaving hisMap empty.
			return new PagedList();
		}
		PagedList<DownloadTaskManager> result = HisData.toPagedList(list, hisMap);
		addMoreItem(result);
		// Visibility is decided after the sentinel is appended, so an empty history hides the
		// strip and any non-empty one shows it.
		if (result.size() == 0) {
			hisRecycler.setVisibility(GONE);
		}
		else {
			hisRecycler.setVisibility(VISIBLE);
		}
		return result;
	}

	private boolean isPermanentVip(String vipTime) {
		DateValue deadLineDate = new DateValue(vipTime);
		DateValue nowDate = new DateValue();
		// Measures the span to the deadline in units of 365*24*3600 = 31,536,000 and adds one.
		// Only a result above 50, that is a sub result of at least 50, counts as permanent. A
		// parse failure in DateValue propagates to the caller.
		long spant = deadLineDate.sub(nowDate, 365 * 24 * 3600) + 1;
		if (spant > 50) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * The first half draws the local VIP block and the second draws the account header from the
	 * current user. Every visibility is set on each call, so the result depends only on the
	 * current state.
	 */
	private void refreshUserInfo() {
		DuoUser user = UserManager.getInstance().getCurrentUser();
		vipTipsTv.setText(UserManager.getInstance().isVip() ? "我的VIP" : "开通VIP");
		vipCoverIv.setImageResource(UserManager.getInstance().isVip() ? R.drawable.icon_open_vip : R.drawable.icon_unopen_vip);
		if (UserManager.getInstance().isLocalVip()) {
			vipTimeTv.setVisibility(View.VISIBLE);
			// An empty local VIP time, or any exception while classifying it, falls back to the
			// plain member label instead of showing a date.
			if (StringUtils.isEmpty(UserManager.getInstance().getLocalVipTime())) {
				vipTimeTv.setText("VIP会员");
			}
			else {
				try {
					if (isPermanentVip(UserManager.getInstance().getLocalVipTime())) {
						vipTimeTv.setText("永久VIP会员");
					}
					else {
						vipTimeTv.setText("有效期 : " + UserManager.getInstance().getLocalVipTime());
					}
				} catch (Exception e) {
					vipTimeTv.setText("VIP会员");
				}
			}
			vipBindTv.setVisibility(VISIBLE);
		}
		else {
			// Without a local VIP the bind button is hidden, but an unbound VIP still shows the
			// member label.
			vipBindTv.setVisibility(View.GONE);
			if (UserManager.getInstance().hasUnboundVip()) {
				vipTimeTv.setVisibility(View.VISIBLE);
				vipTimeTv.setText("VIP会员");
			}
			else {
				vipTimeTv.setVisibility(View.GONE);
			}
		}

		boolean isAnonymousUser = user == null;
		vipInfoTv.setVisibility(isAnonymousUser ? INVISIBLE : VISIBLE);
		subtitleTv.setVisibility(isAnonymousUser ? VISIBLE : GONE);
		// Hidden on each refresh and shown again only for a non-permanent VIP account below, so a
		// stale tip from an earlier user cannot remain.
		vipInfoTipsTv.setVisibility(GONE);
		goHomeTv.setVisibility(isAnonymousUser ? GONE : VISIBLE);
		if (user == null) {
			loginState = STATE_LOGGED_OUT;
			avatarIv.setImageResource(R.drawable.default_login_user_avatar);
			userNameTv.setText("点击登录");
			subtitleTv.setText("登录后可享受更多云服务");
			subtitleTv.setVisibility(VISIBLE);
		}
		else {
			loginState = STATE_LOGGED_IN;
			ImageLoader.getInstance().display(avatarIv, user.getIcon(), ImageLoader.options(R.drawable.default_login_user_avatar, 0));
			userNameTv.setText(user.getName());
			if (user.hasVipAccess()) {
				vipInfoTv.setBackgroundResource(R.drawable.bg_user_panel_vip);
				if (isPermanentVip(user.getVipTime())) {
					vipInfoTv.setText("永久VIP");
				}
				else {
					vipInfoTv.setText("VIP");
					vipInfoTipsTv.setVisibility(VISIBLE);
					if (!StringUtils.isEmpty(user.getVipTime())) {
						try {
							DateValue deadLineDate = new DateValue(user.getVipTime());
							DateValue nowDate = new DateValue();
							// Counts whole days with unit 86,400 and adds one. A sub result of 0
							// to 2 gives a span of 1 to 3 and shows the countdown, while any other
							// span shows the expiry date. An exception keeps the tip shown with
							// its previous text.
							long spant = deadLineDate.sub(nowDate, 24 * 60 * 60) + 1;
							if (spant > 0 && spant < 4) {
								vipInfoTipsTv.setText(String.format(Locale.getDefault(), "%d天后即将到期", spant));
							}
							else {
								vipInfoTipsTv.setText(String.format(Locale.getDefault(), "有效期：%s", user.getVipTime()));
							}
						} catch (Exception e) {
						}
					}
				}
			}
			else {
				vipInfoTv.setBackgroundResource(R.drawable.bg_user_panel_not_vip);
				vipInfoTv.setText("VIP");
			}
		}
	}
}
