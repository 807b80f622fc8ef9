/*
 * Shows a user's profile page: a collapsible info header above one list of that user's albums and
 * audio items, with a footer that reflects the load state. newInstance sets the user id, nickname
 * and status bar height and registers on EventBus. createContentView then measures sizes and
 * builds the adapter, and initHeaderView attaches the header and footer to that adapter. Pages
 * arrive through createRequest and parseResult, which append into albumList and songList and call
 * refreshLists. Scrolling stretches and fades the header toward a compact bar, while follow
 * toggles and profile events update the labels and counts.
 */
package com.melnodex.child.story.ui.frg.user;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.user.UserHomeActivityV2;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;
import com.melnodex.child.story.ui.adapter.user.UserSongRecyclerAdapter;
import com.melnodex.child.story.ui.controller.ItemActionController;
import com.melnodex.child.story.ui.controller.KeywordTipController;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.ui.widgets.UserHomeRecycleView;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import format.PlayCountFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import callback.Callback2;
import callback.Callback1;

public class UserSongsFrgV2 extends LoadableFrg implements View.OnClickListener {
    /**
     * Id of the profile shown. It is compared with the logged-in uid to decide the owner view, and
     * bindUser accepts only a user with this id.
     */
    long userId = 0;
    /**
     * Shown before user info arrives and replaced by the loaded name. parseResult also writes it
     * onto every parsed audio item as ownerName.
     */
    private String nickname = "";
    private String followText = " ＋关注 ";
    private String unfollowText = "取消关注";
    private String editProfileText = "编辑资料";
    private UserHomeRecycleView contentList = null;
    private DuoUser user = null;
    private View footerView = null, firstLoadingView = null, emptyDataView = null,
            loadFailedView = null, loadingView3 = null;
    private View userInfoPanel = null, statusLayout = null, simpleInfoPanel = null;
    private TextView nicknameView = null;
    private ImageView bgImage = null;
    private TextView uidView = null;
    private ImageView avatarView = null;
    private ImageView vipIcon = null;
    private TextView fansListBtn = null;
    private TextView followListBtn = null;
    private TextView actBtn = null;
    private TextView simplePanelNameView = null, introView = null;
    private TextView simplePanelActBtn = null;
    /**
     * Created in createContentView and attached to each bean that is downloaded; it maps list
     * positions to adapter items and refreshes single rows.
     */
    KeywordTipController songController = null;
    protected UserSongRecyclerAdapter songAdapter;
    /**
     * Gets the new follow state from ItemActionController.toggleFollow. null resets both buttons
     * to the edit label. 0 means unfollowed: it lowers the fan count and shows the follow label. 1
     * means followed: it raises the count and shows the unfollow label. Any other value changes
     * nothing. It reads user without a null check, and onClick only starts a toggle after checking
     * user is non-null.
     */
    private Callback2<Integer> followCallback = new Callback2<Integer>() {
        @Override
        public Integer onResult(Integer newState, Object param) {
            if (newState == null) {
                actBtn.setText(editProfileText);
                simplePanelActBtn.setText(editProfileText);
            } else if (newState == 0) {
                actBtn.setText(followText);
                simplePanelActBtn.setText(followText);
                user.decrementFans();
                updateCounts(user.getFansCount(), user.getFollowCount());
                ToastUtil.show("取消关注成功");
            } else if (newState == 1) {
                user.incrementFans();
                actBtn.setText(unfollowText);
                simplePanelActBtn.setText(unfollowText);
                updateCounts(user.getFansCount(), user.getFollowCount());
                ToastUtil.show("关注成功");
            }
            return null;
        }
    };
    /**
     * Cleared by the first scroll callback whose dy is 0, which is dropped so it does not resize
     * or fade the header.
     */
    private boolean skipFirstScroll = true;
    /**
     * Pixels of scrolling over which the header fades. initSizes sets it to header height minus
     * compact panel height minus status bar height.
     */
    private int scrollRange;
    private int simplePanelHeight = 0;
    private int tabStripHeight = 0;
    private int userInfoPanelHeight = 0;
    private int statusBarHeight = 0;

    /**
     * Returns false when nobody is logged in, so the page then acts as a visitor's view.
     */
    private boolean isSelf() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            return user.getUid() == userId;
        }

        return false;
    }

    /**
     * Returns false without a logged-in user; initHeaderView only consults it when the viewer is
     * not the owner.
     */
    private boolean isFollowing() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            return user.isFollowing(userId);
        }

        return false;
    }

    /**
     * Registration on EventBus happens here, when the fragment is built, and onDestroy undoes it.
     * parentBean records source "user_home" and the entry source for later downloads, playback and
     * navigation.
     */
    public static UserSongsFrgV2 newInstance(int enterSource, long id, String nickname, int statusBarHeight) {
        UserSongsFrgV2 f = new UserSongsFrgV2();
        f.userId = id;
        f.nickname = nickname;
        f.statusBarHeight = statusBarHeight;
        f.showTitleBar = false;
        final CommonBean p = new CommonBean();
        p.source = "user_home";
        p.enterSource = enterSource;
        f.parentBean = p;
        EventBus.getDefault().register(f);
        return f;
    }


    /**
     * Fills the header at once from the given nickname and id with zero counts, then loads the
     * user asynchronously and passes the result through bindUser. On error only a toast appears
     * and the initial values stay.
     */
    private void loadUserInfo() {
        simplePanelNameView.setText(nickname);
        nicknameView.setText(nickname);
        uidView.setText("多多号: " + userId);
        updateCounts(0, 0);
        UserManager.getInstance().loadUserInfo(userId, new Callback1<DuoUser>() {
            @Override
            public void onSuccess(DuoUser user) {
                bindUser(user);
            }

            @Override
            public void onError(String msg) {
                ToastUtil.show("获取用户信息失败");
            }
        });
    }


    /**
     * Each label is the formatted count, a space and a two-character word. The span runs from 0 to
     * length minus 2 (exclusive), so the number and its space are drawn at 1.3 times size. For
     * example, a formatted "12" gives a five-character string with the span over "12 ".
     */
    private void updateCounts(int fansCount, int followCount) {
        SpannableStringBuilder fansFormatString = new SpannableStringBuilder(
                PlayCountFormatter.format(
                        fansCount) + " " + "\u7C89\u4E1D");
        int length = fansFormatString.length();
        int dotIdx = (length - 3);
        fansFormatString.setSpan(new RelativeSizeSpan(1.3f), 0, dotIdx + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        fansListBtn.setText(fansFormatString);

        SpannableStringBuilder followFormatString = new SpannableStringBuilder(
                PlayCountFormatter.format(
                        followCount) + " " + "\u5173\u6CE8");
        length = followFormatString.length();
        dotIdx = (length - 3);
        followFormatString.setSpan(new RelativeSizeSpan(1.3f), 0, dotIdx + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        followListBtn.setText(followFormatString);
    }

    /**
     * Ignores null or any user whose uid differs from userId, so a result for someone else cannot
     * overwrite this page. An empty icon URL leaves the avatar as it is. An empty background URL
     * falls back to the default image. An empty intro leaves introView unchanged.
     */
    private void bindUser(DuoUser user) {
        if (user == null || user.getUid() != userId) {
            return;
        }
        this.user = user;
        nickname = user.getName();
        simplePanelNameView.setText(nickname);
        nicknameView.setText(nickname);

        vipIcon.setVisibility(user.hasVipAccess() ? View.VISIBLE : View.GONE);

        if (!StringUtils.isEmpty(user.getIcon())) {
            ImageLoader.getInstance().display(avatarView, user.getIcon(),
                    ImageLoader.options(R.drawable.default_round_user_avatar, 0));
        }
        if (StringUtils.isEmpty(user.getBgImg())) {
            bgImage.setImageResource(R.drawable.user_info_bg);
        } else {
            ImageLoader.getInstance().display(bgImage, user.getBgImg(),
                    ImageLoader.options(R.drawable.user_home_bg_loading, 0));
        }
        updateCounts(this.user.getFansCount(), this.user.getFollowCount());
        String intro = this.user.getIntro();
        if (!StringUtils.isEmpty(intro)) {
            introView.setText(intro);
        }
    }

    /**
     * y is the list's scroll offset. Between 0 and scrollRange the overlay alpha rises linearly to
     * 192 and the header views fade inversely: with scrollRange 400 and y 100, alpha is 48 and the
     * views get 0.75. The division runs only when 0 ≤ y < scrollRange, so scrollRange is positive
     * there. A negative y (pulled down) keeps the colors but still hides the compact name and
     * button. From scrollRange on, the overlay is fixed at 192 and the compact bar shows.
     */
    private void updateHeaderAlpha(int y) {
        int alpha = 0;
        if (y < scrollRange) {
            if (y >= 0) {
                alpha = y * 192 / scrollRange;
                int colorWithAlpha = Color.argb(alpha, 0, 0, 0);
                // The status strip is colored only when a status bar height was given to
                // newInstance.
                if (statusBarHeight > 0) {
                    statusLayout.setBackgroundColor(colorWithAlpha);
                }
                simpleInfoPanel.setBackgroundColor(colorWithAlpha);
                float f = 1f - (y * 1.0f) / scrollRange;
                setViewsAlpha(f);
            }
            simplePanelNameView.setVisibility(View.GONE);
            simplePanelActBtn.setVisibility(View.GONE);
        } else {
            int colorWithAlpha = Color.argb(192, 0, 0, 0);
            if (statusBarHeight > 0) {
                statusLayout.setBackgroundColor(colorWithAlpha);
            }

            simpleInfoPanel.setBackgroundColor(Color.argb(192, 0, 0, 0));
            simplePanelNameView.setVisibility(View.VISIBLE);
            simplePanelActBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the full header's name, uid, avatar, VIP icon and buttons together; the background
     * image and intro keep their opacity.
     */
    private void setViewsAlpha(float alpha) {
        View[] views = new View[]{nicknameView, uidView, avatarView, vipIcon, fansListBtn,
                followListBtn, actBtn};
        for (View v : views) {
            v.setAlpha(alpha);
        }
    }

    /**
     * The header height is 694/1080 of AppInfo2.WIDTH, so a width of 1080 gives 694 px. This must
     * run before initHeaderView, which applies that height, and before any scroll event, which
     * divides by scrollRange. statusBarHeight must already be set by newInstance.
     */
    private void initSizes() {
        Resources resources = getResources();
        userInfoPanelHeight = AppInfo2.WIDTH * 694 / 1080;
        tabStripHeight = resources.getDimensionPixelOffset(R.dimen.user_info_tabstrip_height);
        simplePanelHeight = resources.getDimensionPixelOffset(R.dimen.user_info_panel_simple_height);
        scrollRange = userInfoPanelHeight - simplePanelHeight - statusBarHeight;
    }

    /**
     * When the fragment has no activity, this falls back to UserHomeActivityV2.Instance, so late
     * callbacks still get a host; it returns whatever that static holds.
     */
    @Override
    public FragmentActivity getHostActivity() {
        FragmentActivity activity = super.getActivity();
        if (activity == null) {
            activity = UserHomeActivityV2.Instance;
        }
        return activity;
    }

    /**
     * Albums are passed before songs, so albums come first in the adapter. Load-more depends only
     * on songList.HasMore(): the footer shows its loading row while more pages remain and is
     * hidden (state 2) otherwise.
     */
    protected void refreshLists() {
        List<PagedList<CommonBean>> lists = new ArrayList<>();
        lists.add(albumList);
        lists.add(songList);
        songAdapter.setLists(lists);
        contentList.setLoadMoreEnabled(songList.HasMore());
        setFooterState(songList.HasMore() ? STATE_LOADING2 : 2);
    }

    //是加载状态
    protected static final int STATE_LOADING2 = 5;
    /**
     * Audio items collected across pages. The play queue, load-more and footer state are all
     * derived from this list.
     */
    PagedList<CommonBean> songList = new PagedList<>();
    /**
     * Album items collected across pages; they are shown above the audio items.
     */
    PagedList<CommonBean> albumList = new PagedList<>();

    /**
     * Footer states are 1 first load, 2 whole footer hidden, 3 load failed, 4 empty and
     * STATE_LOADING2 (5) loading more. Each child view is visible only for its own state. Every
     * view is null-checked, so a call before initHeaderView inflates the footer changes nothing.
     */
    protected void setFooterState(int state) {
        if (firstLoadingView != null) {
            firstLoadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
        if (loadingView3 != null) {
            loadingView3.setVisibility(state == STATE_LOADING2 ? View.VISIBLE : View.GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        }
        if (loadFailedView != null) {
            loadFailedView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        }
        if (emptyDataView != null) {
            emptyDataView.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the failed state reaches the footer; every other state from the base class is dropped
     * here.
     */
    @Override
    protected void showState(int state) {
        if (state == 3) {
            //加载失败
            setFooterState(state);
        }
    }

    /**
     * The first page always asks for page 0; later pages use the base class's current pageNo.
     */
    @Override
    protected NetworkRequest createRequest(boolean isFirstPage) {
        if (isFirstPage) {
            return ApiUrls.getHomeList(userId, 0, pageSize);
        } else {
            return ApiUrls.getHomeList(userId, pageNo, pageSize);
        }
    }

    /**
     * Reuses data already held. A loaded user is rebound rather than fetched again. If either list
     * has items, they are shown again without a request, and only with both lists empty does the
     * base class load. The adapter is cleared first in every case.
     */
    @Override
    protected void loadDataWithLoading() {
        if (songAdapter != null) {
            songAdapter.clearItems();
        }
        if (user != null) {
            bindUser(user);
        } else {
            loadUserInfo();
        }

        // The null checks matter little because both lists are assigned at construction; the size
        // checks decide the branch.
        if ((albumList != null && albumList.size() > 0) ||
                (songList != null && songList.size() > 0)) {
            refreshLists();
        } else {
            super.loadDataWithLoading();
        }
    }

    @Override
    protected View createContentView(ViewGroup group) {
        View content = getInflater().inflate(R.layout.frg_user_song, group, false);
        simpleInfoPanel = content.findViewById(R.id.user_simple_info_panel);
        View leftBtn = content.findViewById(R.id.iv_left_btn);
        leftBtn.setOnClickListener(this);
        statusLayout = content.findViewById(R.id.status_layout);
        simplePanelNameView = content.findViewById(R.id.simple_panel_user_name);
        simplePanelActBtn = content.findViewById(R.id.simple_panel_act_btn);

        contentList = content.findViewById(R.id.content_lv);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getHostActivity());
        layoutManager.setItemPrefetchEnabled(false);
        contentList.setLayoutManager(layoutManager);
        // Sizes must be known before initHeaderView below applies userInfoPanelHeight to the
        // header.
        initSizes();
        contentList.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        hasPendingLoad = false;
        // The status strip is exactly the height given to newInstance; 0 collapses it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
        lp.height = statusBarHeight;
        statusLayout.setLayoutParams(lp);
        // The adapter is told whether the viewer owns this profile.
        songAdapter = new UserSongRecyclerAdapter(getHostActivity(), isSelf());
        songAdapter.setActionListener(new SongItemListener(this));
        // initHeaderView needs songAdapter and simplePanelActBtn, both set above.
        initHeaderView();
        contentList.setAdapter(songAdapter);
        contentList.setListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Drops the first callback with no vertical movement, once only.
                if (skipFirstScroll && dy == 0) {
                    skipFirstScroll = false;
                    return;
                }
                // Scroll callbacks are ignored unless the fragment is resumed.
                if (UserSongsFrgV2.this.isResumed()) {
                    // While pulled past the top, the header grows by the overscroll: an offset of
                    // -50 gives userInfoPanelHeight + 50.
                    if (contentList.getViewScrollY() <= 0) {
                        ViewGroup.LayoutParams layoutParams =
                                userInfoPanel.getLayoutParams();
                        layoutParams.height =
                                userInfoPanelHeight - contentList.getViewScrollY();
                        userInfoPanel.setLayoutParams(layoutParams);
                    }
                    updateHeaderAlpha(contentList.getViewScrollY());
                }
            }
        });
        // Calls the base implementation directly, bypassing the override above that forwards only
        // state 3.
        super.showState(2);
        songList.setTitle("音频");
        albumList.setTitle("专辑");
        // Gives the controller access to adapter items by position and to single-row refreshes.
        songController = new KeywordTipController(new KeywordTipController.KeywordTipSource() {
            @Override
            public void onItemChanged(int position) {
                songAdapter.notifyItemChanged(position);
            }

            @Override
            public CommonBean getItem(int position) {
                return songAdapter.getItem(position);
            }
        });
        return content;
    }

    /**
     * Inflates the profile header and the footer and hands both to songAdapter, so songAdapter
     * must already exist. Footer child views stay null until this runs, which setFooterState
     * tolerates.
     */
    public void initHeaderView() {
        final LayoutInflater inflater = getInflater();
        final View header =
                inflater.inflate(R.layout.view_user_info_header, contentList, false);
        userInfoPanel = header.findViewById(R.id.user_info_panel);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userInfoPanel.getLayoutParams();
        lp.height = userInfoPanelHeight;
        userInfoPanel.setLayoutParams(lp);
        nicknameView = header.findViewById(R.id.tv_user_nickname);
        uidView = header.findViewById(R.id.tv_user_uid);
        bgImage = header.findViewById(R.id.iv_user_bg);
        avatarView = header.findViewById(R.id.iv_user_avatar);
        vipIcon = header.findViewById(R.id.iv_user_vip);
        fansListBtn = header.findViewById(R.id.tv_fans_list_btn);
        followListBtn = header.findViewById(R.id.tv_follow_list_btn);
        actBtn = header.findViewById(R.id.tv_act_btn);
        introView = header.findViewById(R.id.tv_user_intro);
        // The owner sees the edit label, a visitor who already follows sees unfollow, and any
        // other visitor sees follow. The compact bar's button mirrors the same text.
        if (isSelf()) {
            actBtn.setText(editProfileText);
            simplePanelActBtn.setText(editProfileText);
        } else if (isFollowing()) {
            actBtn.setText(unfollowText);
            simplePanelActBtn.setText(unfollowText);
        } else {
            actBtn.setText(followText);
            simplePanelActBtn.setText(followText);
        }
        fansListBtn.setOnClickListener(this);
        followListBtn.setOnClickListener(this);
        actBtn.setOnClickListener(this);
        simplePanelActBtn.setOnClickListener(this);
        songAdapter.setHeaderView(header);
        // The overscroll allowance scales with screen width: 150 px at a width of 1080.
        contentList.setScrollOverHeight(AppInfo2.WIDTH * 150 / 1080);
        footerView = getInflater().inflate(R.layout.view_user_song_footer, contentList, false);
        loadFailedView = footerView.findViewById(R.id.load_failed_layout);
        firstLoadingView = footerView.findViewById(R.id.first_loading_layout);
        emptyDataView = footerView.findViewById(R.id.empty_data_layout);
        loadingView3 = footerView.findViewById(R.id.loading_layout);
        // The footer starts in the first-load state until data or a failure arrives.
        setFooterState(1);
        songAdapter.setFooterView(footerView);
    }

    @Override
    protected boolean isPreloadEnabled() {
        return false;
    }

    /**
     * Null JSON counts as a parse failure. albumlist is parsed as it comes, while each item from
     * list gets its download and local state synced and is stamped with this profile's nickname
     * and id.
     */
    @Override
    protected int parseResult(JSONObject jo, boolean bFirstPage) {
        if (jo == null) {
            return onParseFailed();
        }
        PagedList<CommonBean> albums = null;
        if (jo.has("albumlist")) {
            albums = new ListParser<CommonBean>().parse(jo, "albumlist",
                    ParserFactory.commonBeanParser(),
                    null, null);
        }
        PagedList<CommonBean> aList = null;
        if (jo.has("list")) {
            aList = new ListParser<CommonBean>().parse(jo, "list",
                    ParserFactory.commonBeanParser(), null,
                    new Callback2<CommonBean>() {
                        @Override
                        public CommonBean onResult(CommonBean item, Object param) {
                            // The sync runs per item as it is parsed, so rows show local download
                            // state from their first draw.
                            DataManager.getInstance().syncDownloadState(item);
                            DataManager.getInstance().syncLocalState(item);
                            item.ownerName = nickname;
                            item.ownerId = userId;
                            return item;
                        }
                    });
        }
        // A page is rejected when list is missing or its reported page is below pageNo; for
        // example, a page 1 response that arrives while pageNo is 2 fails.
        if (aList == null || aList.getCurPage() < pageNo) {
            return onParseFailed();
        } else {
            albumList.appendList(albums);
            songList.appendList(aList);
            // With both lists still empty after appending, the footer shows the empty state
            // instead of redrawing the lists. Both accepted paths return 2.
            if (songList.size() == 0 && albumList.size() == 0) {
                setFooterState(4);
                return 2;
            }
            refreshLists();
            return 2;
        }
    }

    /**
     * The fans and follow buttons open the relation page; the boolean argument selects the fans
     * view (true) or the follow view (false), and counts are 0 until the user loads. The back
     * arrow finishes the host activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fans_list_btn:
                FragmentNavigator.showFragment(getHostActivity(), R.id.list_frag_layout,
                        UserRelationHomeFrg.createWithState(userId,
                                user == null ? 0 : user.getFansCount(), user == null ? 0 :
                                        user.getFollowCount(), true, statusBarHeight)
                );
                break;
            case R.id.tv_follow_list_btn:
                FragmentNavigator.showFragment(getHostActivity(), R.id.list_frag_layout,
                        UserRelationHomeFrg.createWithState(userId,
                                user == null ? 0 : user.getFansCount(),
                                user == null ? 0 : user.getFollowCount(),
                                false, statusBarHeight));
                break;
            case R.id.tv_act_btn:
            case R.id.simple_panel_act_btn:
                // Both action buttons need loaded user info. The owner opens the edit screen with
                // user in the intent. A visitor toggles following, with the result sent to
                // followCallback.
                if (user == null) {
                    ToastUtil.show("用户信息获取失败");
                } else {
                    if (isSelf()) {
                        Intent intent = new Intent(getHostActivity(), UserInfoEditActivity.class);
                        intent.putExtra("user", user);
                        startActivity(intent);
                    } else {
                        ItemActionController.toggleFollow(getHostActivity(), userId, followCallback);
                    }
                }
                break;
            case R.id.iv_left_btn:
                getHostActivity().finish();
                break;
        }
    }

    /**
     * Unregisters from EventBus before the base teardown, matching the registration in
     * newInstance.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because bindUser touches views. It rebinds only when the logged-in
     * user's own info changed and this page shows that user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(UserEvents.InfoChangedEvent event) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null && userId == user.getUid()) {
            bindUser(user);
        }
    }
}
