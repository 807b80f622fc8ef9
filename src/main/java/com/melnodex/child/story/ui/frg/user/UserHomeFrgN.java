/*
 * Shows one user's profile page: a header with name, id, avatar, background, fan and follow counts
 * and intro, above a two-tab pager of video and audio works. The static factories set the target
 * id and register the instance on EventBus, and onDestroy unregisters it. createContentView binds
 * the views, builds the tabs and wires the collapsing app bar. loadDataWithLoading then either
 * rebinds the cached DuoUser or requests it through UserManager, whose result reaches bindUser. A
 * UserVideoPlayEvent can switch the page to another user at any time, resetting the header and
 * reloading both tabs.
 */
package com.melnodex.child.story.ui.frg.user;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;
import com.melnodex.child.story.ui.controller.ItemActionController;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.PagerSlidingTabStrip;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import format.PlayCountFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callback.Callback1;
import callback.Callback2;

public class UserHomeFrgN extends LoadableFrg implements View.OnClickListener {

    /**
     * Target user id; 0 makes loadUser return without requesting anything or reloading the tabs.
     */
    private long userId = 0;
    private String nickname = "";
    private String followLabel = " ＋关注 ";
    private String unfollowLabel = "取消关注";
    private String editLabel = "编辑资料";
    //用于传递参数给编辑页
    private DuoUser user = null;
    /**
     * 2002 opens the first tab, and any other value opens the second (see initTabs).
     */
    private int tabType = 2002;

    protected View rootView;

    //折叠后显示的简要信息栏
    private RelativeLayout infoPanel;

    private AppBarLayout appBar;

    private TextView nicknameView = null, uidView;

    private ImageView bgImage = null;
    private ImageView avatarView;

    private ImageView vipIcon;

    private TextView fansCountView;

    private TextView followCountView;

    private TextView actButton;

    private TextView userNameView;

    private TextView introView;

    private TextView simpleActButton;

    /**
     * Stays 0 until the post in initAppBar runs after layout, because the app bar height is
     * unknown before then.
     */
    private int appBarScrollRange;

    /**
     * False when no one is logged in, so a guest always sees the follow label.
     */
    private boolean isFollowingTarget() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            return user.isFollowing(userId);
        }

        return false;
    }

    /**
     * Compares the logged-in uid with the target id, and is false with no logged-in user; this
     * decides between the edit and follow actions.
     */
    private boolean isSelf() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            return user.getUid() == userId;
        }
        return false;
    }

    /**
     * Opens on the first tab by passing 2002; the curType argument is not used.
     */
    public static UserHomeFrgN create(long userId, String nickname, int curType) {
        return createWithTab(userId, nickname, curType, 2002);
    }

    public static UserHomeFrgN createWithTab(long userId, String nickname, int curType, int tabType) {
        UserHomeFrgN frg = new UserHomeFrgN();
        frg.userId = userId;
        frg.nickname = nickname;
        frg.isRootFrg = false;
        frg.parentBean = new CommonBean();
        frg.parentBean.pageTag = "user_home";
        frg.parentBean.sourceType = 35;
        frg.tabType = tabType;
        // Registration happens here rather than in a lifecycle callback, so events arriving before
        // the view exists still update userId.
        EventBus.getDefault().register(frg);
        return frg;
    }

    private List<SimpleBaseUserFrg> fragments = new ArrayList<>();
    private ViewPager viewPager = null;

    @Override
    protected void loadDataWithLoading() {
        // Posted because viewPager is only assigned in initTabs, so createContentView must already
        // have run; the user is rebound from the cache or loaded fresh.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    bindUser(user);
                } else {
                    loadUser();
                }
            }
        });
    }

    /**
     * Fills the header with the known nickname and zero counts until the request returns. It also
     * makes every tab fragment reload for the same id without waiting for the request.
     */
    private void loadUser() {
        if (userId == 0) {
            return;
        }

        userNameView.setText(nickname);
        nicknameView.setText(nickname);

        uidView.setText("多多号: " + userId);
        updateCounts(0, 0);

        UserManager.getInstance().loadUserInfo(userId, new Callback1<DuoUser>() {
            @Override
            public void onSuccess(DuoUser data) {
                bindUser(data);
            }

            @Override
            public void onError(String msg) {
                ToastUtil.show("获取用户信息失败");
            }
        });

        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setUserIdAndReload(userId);
        }
    }

    /**
     * Index order must match the fragments list built in initTabs: video first, audio second.
     */
    private List<String> titles = Arrays.asList("视频作品", "音频作品");

    private void initTabs() {
        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        // A limit of 2 keeps both tab fragments alive while the user switches pages.
        viewPager.setOffscreenPageLimit(2);

        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabStrip);
        SimpleUserVideos userVideosFrg = SimpleUserVideos.newInstance();
        SimpleUserAudios userAudio = SimpleUserAudios.newInstance(null);
        fragments.add(userVideosFrg);
        fragments.add(userAudio);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        indicator.setViewPager(viewPager);
        viewPager.setCurrentItem(tabType == 2002 ? 0 : 1);

        setState(2);
    }

    private void initAppBar() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fraction of the collapsible range scrolled so far. For example, with a range of
                // 320 and an offset of -288 the fraction is 0.9, so the panel alpha becomes 0.9;
                // at -160 it is 0.5 and the panel stays hidden.
                float percent = Math.abs(verticalOffset * 1f / appBarScrollRange);
                //折叠到80%以上才显示简要信息栏
                if (percent >= 0.8) {
                    infoPanel.setAlpha(percent);
                } else {
                    infoPanel.setAlpha(0);
                }
            }
        });

        rootView.post(new Runnable() {
            @Override
            public void run() {
                int tabHeight = getResources().getDimensionPixelSize(R.dimen.user_info_tabstrip_height);
                int simplePanelHeight = getResources().getDimensionPixelSize(R.dimen.user_info_panel_simple_height);
                int appBarHeight = appBar.getHeight();

                // Example: an app bar 600 px high with a 120 px tab strip and a 160 px simple
                // panel gives a range of 320.
                appBarScrollRange = appBarHeight - tabHeight - simplePanelHeight;
            }
        });
    }

    /**
     * Receives the follow-toggle result. Null restores the edit label, 0 means unfollowed and
     * removes one fan, and 1 means followed and adds one; any other value changes nothing.
     */
    private Callback2<Integer> followCallback = new Callback2<Integer>() {

        @Override
        public Integer onResult(Integer state, Object obj) {
            // Checked first so the comparisons with 0 and 1 below never unbox a null Integer.
            if (state == null) {
                actButton.setText(editLabel);
                simpleActButton.setText(editLabel);
                return null;
            }

            if (state == 0) {
                actButton.setText(followLabel);
                simpleActButton.setText(followLabel);
                //取消关注
                if (user != null) {
                    user.decrementFans();
                    updateCounts(user.getFansCount(), user.getFollowCount());
                }
                ToastUtil.show("取消关注成功");
            } else if (state == 1) {
                actButton.setText(unfollowLabel);
                simpleActButton.setText(unfollowLabel);
                if (user != null) {
                    user.incrementFans();
                    updateCounts(user.getFansCount(), user.getFollowCount());
                }
                ToastUtil.show("关注成功");
            }
            return null;
        }
    };

    /**
     * Builds each count as the formatted number, a space and a two-character label.
     */
    private void updateCounts(int fansCount, int followCount) {
        //数字部分放大显示
        SpannableStringBuilder sb = new SpannableStringBuilder(PlayCountFormatter.format(fansCount) + " 粉丝");
        // The span ends two characters before the end, so it enlarges the number and the space but
        // not the label; if the formatter returns "12", the text is 5 characters long and the span
        // covers 0..3.
        sb.setSpan(new RelativeSizeSpan(1.3f), 0, sb.length() - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        fansCountView.setText(sb);

        sb = new SpannableStringBuilder(PlayCountFormatter.format(followCount) + " 关注");
        sb.setSpan(new RelativeSizeSpan(1.3f), 0, sb.length() - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        followCountView.setText(sb);
    }

    private void bindUser(DuoUser user) {
        // Drops results for any other user. A load started for a previous id can still complete
        // after a UserVideoPlayEvent has changed userId.
        if (user == null || user.getUid() != userId) {
            return;
        }

        this.user = user;
        nickname = user.getName();
        userNameView.setText(nickname);
        nicknameView.setText(nickname);
        vipIcon.setVisibility(user.hasVipAccess() ? View.VISIBLE : View.GONE);

        // With no icon URL the avatar keeps whatever it already shows.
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
        // An empty intro leaves the existing text in place, such as the placeholder set when the
        // user switches.
        if (!StringUtils.isEmpty(intro)) {
            introView.setText(intro);
        }

        if (isSelf()) {
            actButton.setText(editLabel);
            simpleActButton.setText(editLabel);
        } else {
            updateFollowButton();
        }
    }

    private void updateFollowButton() {
        if (isFollowingTarget()) {
            actButton.setText(unfollowLabel);
            simpleActButton.setText(unfollowLabel);
        } else {
            actButton.setText(followLabel);
            simpleActButton.setText(followLabel);
        }
    }

    /**
     * bindViews must run first, because initTabs and initAppBar use the views it looks up.
     */
    @Override
    protected View createContentView(ViewGroup container) {
        rootView = getInflater().inflate(R.layout.frg_user_home_n, container, false);
        bindViews(rootView);
        initTabs();
        initAppBar();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left_btn:
            case R.id.iv_left_btn_2:
                getHostActivity().finish();
                break;
            case R.id.tv_act_btn:
            case R.id.simple_panel_act_btn:
                // Covers taps before the profile has loaded or after a switch has cleared it.
                if (user == null) {
                    ToastUtil.show("用户信息获取失败");
                    break;
                }
                if (isSelf()) {
                    Intent intent = new Intent(getHostActivity(), UserInfoEditActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                } else {
                    // The result comes back through followCallback, which updates both buttons and
                    // the fan count.
                    ItemActionController.toggleFollow(getHostActivity(), userId, followCallback);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(UserEvents.UserVideoPlayEvent event) {
        userId = event.getUserId();
        // Before the views exist, the new id is picked up when the page first loads.
        if (rootView == null) {
            return;
        }
        //如果是同一个人的视频切换，啥也不做
        if (user != null && user.getUid() == userId) {
            return;
        }
        user = null;
        nickname = event.getNickname();
        nicknameView.setText(nickname);
        uidView.setText("多多号: " + userId);
        if (!StringUtils.isEmpty(event.getAvatar())) {
            ImageLoader.getInstance().display(avatarView, event.getAvatar(),
                    ImageLoader.options(R.drawable.default_round_user_avatar, 0));
        }
        vipIcon.setVisibility(View.GONE);
        bgImage.setImageResource(R.drawable.user_info_bg);

        updateCounts(0, 0);

        introView.setText("TA很懒，什么也没留下");

        // The new user's info is requested and the tabs reload with the new user id.
        loadUser();

    }

    /**
     * Public, yet it reads the views from the given root; appBar is read from the rootView field
     * instead, so that field must already be assigned.
     */
    public void bindViews(View rootView) {
        userNameView = (TextView) rootView.findViewById(R.id.simple_panel_user_name);
        simpleActButton = (TextView) rootView.findViewById(R.id.simple_panel_act_btn);

        nicknameView = (TextView) rootView.findViewById(R.id.tv_user_nickname);
        uidView = (TextView) rootView.findViewById(R.id.tv_user_uid);
        bgImage = (ImageView) rootView.findViewById(R.id.iv_user_bg);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_user_avatar);
        vipIcon = (ImageView) rootView.findViewById(R.id.iv_user_vip);

        fansCountView = (TextView) rootView.findViewById(R.id.tv_fans_list_btn);
        followCountView = (TextView) rootView.findViewById(R.id.tv_follow_list_btn);

        actButton = (TextView) rootView.findViewById(R.id.tv_act_btn);
        introView = (TextView) rootView.findViewById(R.id.tv_user_intro);
        infoPanel = (RelativeLayout) rootView.findViewById(R.id.user_simple_info_panel);
        appBar = (AppBarLayout) this.rootView.findViewById(R.id.appbar);

        // Sets the action label before any data arrives, using only the logged-in user's state.
        if (isSelf()) {
            actButton.setText(editLabel);
            simpleActButton.setText(editLabel);
        } else {
            updateFollowButton();
        }

        rootView.findViewById(R.id.iv_left_btn).setOnClickListener(this);
        rootView.findViewById(R.id.iv_left_btn_2).setOnClickListener(this);

        fansCountView.setOnClickListener(this);
        followCountView.setOnClickListener(this);
        actButton.setOnClickListener(this);
        simpleActButton.setOnClickListener(this);
    }
}
