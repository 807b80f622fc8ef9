/*
 * Builds the "me" tab: a header with login and VIP status, horizontal rows for play history,
 * downloads and recommended apps, and entries for settings, feedback, parental control and
 * privacy. onActivityCreated binds the views, loads history from the database, builds the download
 * row, wires the click handlers and fills the user panel. It also registers with EventBus so that
 * user, payment, history and download events can redraw parts of the tab later. History events
 * only set needsRefresh, and the history row is rebuilt in onResume, while download events rebuild
 * the download row at once. Feedback, parental control and login all go through a VerifyView
 * popup; verifyAction records which one asked, and onAnswer acts on it after a right answer.
 */
package com.melnodex.child.games.babysong.ui.main.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.utils.Prefs;
import com.melnodex.base.utils.PermissionUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.AppInfo;
import com.melnodex.child.games.babysong.model.BaseListModel;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.BaseFragment;
import com.melnodex.child.games.babysong.ui.down.GameDownloadActivity;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.setting.FeedbackActivity;
import com.melnodex.child.games.babysong.ui.setting.ParentControlActivity;
import com.melnodex.child.games.babysong.ui.setting.PrivacySettingActivity;
import com.melnodex.child.games.babysong.ui.setting.SettingActivity;
import com.melnodex.child.games.babysong.ui.view.VerifyView;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadTaskManager;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.PortraitCocosLoadingActivity;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.core.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import callback.Callback2;
import date.DateValue;
import entities.CollectionSources;
import entities.HisData;

/**
 * Implements VerifyView.OptionListener so that the verify popup built in showVerifyPopup reports
 * its result to onAnswer.
 */
public class MeFragment extends BaseFragment implements VerifyView.OptionListener {

    /**
     * Set by the history add and delete events and cleared in onResume once the history row has
     * been reloaded, so the reload waits for the next resume instead of running inside the event.
     */
    private boolean needsRefresh;
    /**
     * Preferences key for the last app recommendation JSON from the server; it is shown first on
     * the next load, before the request returns.
     */
    private static final String APP_REC_JSON_KEY = "app_rec_json_key";
    private PlayHistoryAdapter playHistoryAdapter;
    private DownloadAdapter downloadAdapter;
    private RecyclerView playHistoryView;
    private ConstraintLayout feedbackLayout;
    private ConstraintLayout downloadLayout;
    private RecyclerView downloadView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView uidView;
    private ConstraintLayout headLayout;
    private ImageView vipCoverView;
    private TextView vipTipsView;
    private TextView vipBindView;
    private TextView vipInfoView;
    private RecyclerView appRecView;
    private ConstraintLayout appRecLayout;
    private AppRecAdapter appRecAdapter;
    private PopupWindow popupWindow;
    /**
     * Cleared on each history load, then passed to HisData.toPagedList together with the freshly
     * read rows.
     */
    private HashMap<Integer, PlayEntry> historyCache = new HashMap<>();
    private int verifyAction = 0; // 0-登录，1-反馈，2-家长锁
    /**
     * Raw history rows from the last load. The history click handler reads this list by adapter
     * position, so it must be replaced together with playHistoryAdapter, as onActivityCreated and
     * onResume both do.
     */
    private List<HisData> historyList;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment adds the returned view
        // itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_me2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays registered until onDestroyView, where it is unregistered.
        EventBus.getDefault().register(this);
        // Views are looked up here rather than in onCreateView, because getView() only returns the
        // view after onCreateView has returned it.
        playHistoryView = getView().findViewById(R.id.rv_play_his);
        downloadView = getView().findViewById(R.id.rv_down);
        feedbackLayout = getView().findViewById(R.id.cl_feedback);
        avatarView = getView().findViewById(R.id.iv_avatar);
        nameView = getView().findViewById(R.id.tv_name);
        uidView = getView().findViewById(R.id.tv_uid);
        appRecView = getView().findViewById(R.id.rv_app_rec);
        appRecLayout = getView().findViewById(R.id.cl_app_rec);

        // 播放记录
        PagedList<DownloadTaskManager> playHistory = loadPlayHistory();
        playHistoryView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // playHistoryAdapter must exist before refreshDownloadList runs below, because
        // updateSectionMargins reads its item count.
        playHistoryAdapter = new PlayHistoryAdapter(playHistory);
        playHistoryView.setAdapter(playHistoryAdapter);
        playHistoryView.addItemDecoration(new SpaceItemDecoration());
        getView().findViewById(R.id.fl_play_his).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HistoryActivity.start(getActivity());
            }
        });

        // 下载列表
        downloadLayout = getView().findViewById(R.id.cl_down);
        downloadView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        downloadView.addItemDecoration(new SpaceItemDecoration());
        // Creates downloadAdapter. updateSectionMargins reads that adapter's count, so it only
        // works once this call has run.
        refreshDownloadList();
        getView().findViewById(R.id.fl_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadMgtActivity.start(getActivity());

            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes onAnswer open FeedbackActivity once the check passes.
                verifyAction = 1;
                showVerifyPopup();
            }
        });

        getView().findViewById(R.id.cl_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });

        getView().findViewById(R.id.cl_parent_control).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes onAnswer open ParentControlActivity once the check passes.
                verifyAction = 2;
                showVerifyPopup();
            }
        });

        getView().findViewById(R.id.cl_privacy_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PrivacySettingActivity.class);
                startActivity(intent);
            }
        });

        // Sends the page view when MainActivity.startPage is 3. The only other place the same
        // event is sent is setUserVisibleHint, when the fragment becomes visible and a context is
        // set.
        if (MainActivity.startPage == 3) {
            MobclickAgent.onEvent(context, "pv_mine");
        }

        // Sets the top margins of the download and feedback sections from whether the history and
        // download rows have items.
        updateSectionMargins();
        headLayout = getView().findViewById(R.id.cl_head);
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a logged-out user gets the popup; tapping the header while logged in does
                // nothing.
                if (UserManager.getInstance().getCurrentUser() == null) {
                    verifyAction = 0;
                    showVerifyPopup();
                }
            }
        });
        refreshUserPanel();
    }

    /**
     * Redraws the header and the VIP panel from UserManager's current user. It runs at start and
     * again on user info, login/logout and VIP payment events, so each view it touches is set
     * again on every call. The first half depends on the user object; the second half depends on
     * UserManager.isVip().
     */
    private void refreshUserPanel() {
        vipInfoView = getView().findViewById(R.id.tv_vip_info);
        vipBindView = getView().findViewById(R.id.vip_bind);
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            // With no icon URL, the avatar keeps whatever image it already shows.
            if (!TextUtils.isEmpty(user.getIcon())) {
                Glide.with(getActivity()).load(user.getIcon()).into(avatarView);
            }

            uidView.setVisibility(View.VISIBLE);
            nameView.setText(user.getName());
            uidView.setText("UID:" + user.getUid());

            vipInfoView.setVisibility(View.VISIBLE);
            if (user.isVip()) {
                vipInfoView.setBackgroundResource(R.drawable.bg_user_panel_vip);
                // The lifetime check comes before the date check, so a far-off expiry shows a
                // permanent label instead of a date.
                if (isLifetimeVip(user.getVipTime())) {
                    vipInfoView.setText("永久VIP");
                    vipBindView.setText("永久vip");
                    vipBindView.setTextColor(getResources().getColor(R.color.white));
                    vipBindView.setBackground(null);
                } else {
                    vipInfoView.setText("VIP");
                    if (!StringUtils.isEmpty(user.getVipTime())) {
                        try {
                            DateValue dateValue = new DateValue(user.getVipTime());
                            // sub is given 86400, the seconds in one day, and one is added. If sub
                            // returns 2, daysLeft is 3 and the label says the VIP expires in 3
                            // days. If sub returns 3, daysLeft is 4, which falls outside 1 to 3,
                            // so the expiry date itself is shown.
                            long daysLeft = dateValue.sub(new DateValue(), 86400) + 1;
                            if (daysLeft > 0 && daysLeft < 4) {
                                vipBindView.setText(String.format(Locale.getDefault(), "%d天后即将到期", daysLeft));
                            } else {
                                vipBindView.setText(String.format(Locale.getDefault(), "%s到期", user.getVipTime()));
                            }
                            vipBindView.setTextColor(getResources().getColor(R.color.white));
                            vipBindView.setBackground(null);
                        } catch (Exception ignored) {

                        }
                    } else {
                        vipBindView.setText("");
                        vipBindView.setTextColor(getResources().getColor(R.color.white));
                        vipBindView.setBackground(null);
                    }
                }
            } else {
                vipInfoView.setBackgroundResource(R.drawable.bg_user_panel_not_vip);
                vipInfoView.setText("VIP");
            }
        } else {
            // Logged out: the header resets to a login prompt and the default avatar, and the VIP
            // badge is hidden.
            nameView.setText("点击登录");
            uidView.setVisibility(View.GONE);
            avatarView.setImageResource(R.drawable.default_avatar);
            vipInfoView.setVisibility(View.GONE);
        }

        vipCoverView = getView().findViewById(R.id.vip_item_cover);
        vipTipsView = getView().findViewById(R.id.vip_tips_tv);
        // From here on, the layout depends on UserManager.isVip() and not on the user branch
        // above. For a non-VIP, the block below overwrites vipBindView's text, background, color
        // and size.
        vipCoverView.setImageResource(UserManager.getInstance().isVip() ? R.drawable.icon_open_vip : R.drawable.icon_unopen_vip);

        String val = UserManager.getInstance().isVip() ? "我的VIP" : getResources().getString(R.string.vip_open_hint);
        vipTipsView.setText(val);

        // Width and right margin are first reset to wrap-content and 15dp, so a label that was
        // once in the wider non-VIP layout goes back to the compact one after the user becomes
        // VIP.
        ConstraintLayout.LayoutParams labelParams = (ConstraintLayout.LayoutParams) vipBindView.getLayoutParams();
        labelParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        labelParams.rightMargin = DensityUtils.dip2px(15f);
        vipBindView.setLayoutParams(labelParams);
        if (!UserManager.getInstance().isVip()) {
            vipBindView.setText(R.string.tx_cfm_order_vip);
            vipBindView.setBackgroundResource(R.drawable.bg_view_user_open);
            vipBindView.setTextColor(getResources().getColor(R.color.user_bind_text_color));

            labelParams = (ConstraintLayout.LayoutParams) vipBindView.getLayoutParams();
            labelParams.width = (int) App.getInstance().getResources().getDimension(R.dimen.user_buy_vip_width);
            labelParams.rightMargin = (int) App.getInstance().getResources().getDimension(R.dimen.user_buy_vip_margin_right);
            vipBindView.setLayoutParams(labelParams);
        }

        // The listener is set again on every refresh and captures the user read at the top. After
        // a login event, the panel therefore switches from the login popup to the VIP purchase
        // screen.
        getView().findViewById(R.id.vip_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user == null) {
                    verifyAction = 0;
                    showVerifyPopup();
                } else {
                    ContainerActivity.startBuyVip(getActivity(), "me", 0);
                }

            }
        });
    }

    /**
     * Backs the download row: finished collections, plus the task currently downloading at index 0
     * when one exists, as built by refreshDownloadList.
     */
    private class DownloadAdapter extends RecyclerView.Adapter<DownloadViewHolder> {

        private List<DownloadTaskManager> downloadItems;

        public DownloadAdapter(List<DownloadTaskManager> downloadItems) {
            this.downloadItems = downloadItems;
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
            DownloadTaskManager task = downloadItems.get(position);
            // State 1 gets a fixed downloading icon instead of loading the task's image.
            if (task.getState() == 1) {
                holder.iconView.setImageResource(R.drawable.ic_downing);
            } else {
                CommonBean commonBean = task.getBean();
                Glide.with(context).load(commonBean.imgUrl).apply(new RequestOptions().placeholder(R.drawable.default_story)).into(holder.iconView);
            }

            holder.titleView.setText(task.getDisplayName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is read again at click time by its bound position.
                    // refreshDownloadList replaces the whole adapter rather than editing its list,
                    // so positions stay in step with downloadItems.
                    DownloadTaskManager task = downloadItems.get(position);
                    // State 2 opens that collection's detail, state 1 opens the download list, and
                    // any other state does nothing.
                    if (task.getState() == 2) {
                        CommonBean commonBean = task.getBean();
                        MgtContainerActivity.startCollectionDetail(getActivity(), commonBean);
                    } else if (task.getState() == 1) {
                        MgtContainerActivity.startDownloadList(getActivity());

                    }
                }
            });
        }

        @NonNull
        @Override
        public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
            return new DownloadViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the row shows nothing.
            return downloadItems == null ? 0 : downloadItems.size();
        }
    }

    /**
     * Uses the same item layout as DownloadAdapter, but for GameDownload records. A downloadState
     * of 0 opens GameDownloadActivity with downloadState 0; any other state starts the game
     * through launchGame.
     */
    private class GameDownloadAdapter extends RecyclerView.Adapter<DownloadViewHolder> {

        private List<GameDownload> downloads;

        public GameDownloadAdapter(List<GameDownload> downloads) {
            this.downloads = downloads;
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
            GameDownload download = downloads.get(position);
            Glide.with(context).load(download.pic).apply(new RequestOptions().placeholder(R.drawable.default_story)).into(holder.iconView);
            holder.titleView.setText(download.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (downloads.get(position).downloadState == 0) {
                        Intent intent = new Intent(context, GameDownloadActivity.class);
                        intent.putExtra("downloadState", 0);
                        startActivity(intent);
                    } else {
                        launchGame(downloads.get(position).getGame());
                    }
                }
            });
        }

        @NonNull
        @Override
        public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
            return new DownloadViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return downloads == null ? 0 : downloads.size();
        }
    }

    /**
     * An ori of 0 picks CocosLoadingActivity, and any other value picks the portrait loading
     * activity. The game's CommonBean, with flag set to "0", goes in as extras built with source
     * "me" and 8. After starting, the game's time is set to now and saved with insertOrReplace,
     * which overwrites the game's existing row instead of adding a second one.
     */
    private void launchGame(com.melnodex.child.games.babysong.model.Game game) {
        Intent intent;
        if (game.ori == 0) {
            intent = new Intent(context, CocosLoadingActivity.class);
        } else {
            intent = new Intent(context, PortraitCocosLoadingActivity.class);
        }

        CommonBean cb = game.getCommonBean();
        cb.flag = "0";
        Bundle bundle = cb.toBundle("me", 8);
        intent.putExtras(bundle);
        startActivity(intent);
        game.time = System.currentTimeMillis();
        DbManager.getInstance().getDaoSession().getGameDao().insertOrReplace(game);
    }

    /**
     * Reads every history row into historyList, clears historyCache, and converts the rows into
     * the paged list that the history adapter shows.
     */
    private PagedList<DownloadTaskManager> loadPlayHistory() {
        PagedList<DownloadTaskManager> ret = null;
        historyList = DbManager.getInstance().getHistoryDao().getAll();
        historyCache.clear();
        ret = HisData.toPagedList(historyList, historyCache);
        return ret;
    }

    /**
     * Holds one history tile's cover image and title, found once when the holder is created.
     */
    private class PlayHistoryViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        public PlayHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_his);
            titleView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Holds one download tile's icon and title; both download adapters share it, since they
     * inflate the same layout.
     */
    private class DownloadViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        public DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_download);
            titleView = itemView.findViewById(R.id.tv_name);
        }
    }

    private class PlayHistoryAdapter extends RecyclerView.Adapter<PlayHistoryViewHolder> {

        private PagedList<DownloadTaskManager> historyData;

        public PlayHistoryAdapter(PagedList<DownloadTaskManager> historyData) {
            this.historyData = historyData;
        }

        @Override
        public void onBindViewHolder(@NonNull PlayHistoryViewHolder holder, int position) {
            DownloadTaskManager task = historyData.get(position);
            CommonBean commonBean = task.getBean();
            Glide.with(context).load(commonBean.imgUrl).apply(new RequestOptions().placeholder(R.drawable.default_story)).into(holder.iconView);
            holder.titleView.setText(task.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked entry is rebuilt from historyList, not from historyData, so both
                    // must come from the same loadPlayHistory call and keep the same order. The
                    // fixed source fields set below travel with the album into PlayActivity.
                    VideoAlbum vid = VideoAlbum.fromCommonBean(HisData.toCommonBean(historyList.get(position)));
                    vid.from = "his_video";
                    vid.rootid = 8;
                    vid.pathid = "8";
                    vid.vv = "vv_mine";
                    PlayActivity.startVideoAlbum(context, vid);
                }
            });
        }

        @NonNull
        @Override
        public PlayHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_play_his, parent, false);
            return new PlayHistoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return historyData == null ? 0 : historyData.size();
        }
    }

    /**
     * Adds horizontal spacing to the history and download rows, with wider gaps at both ends of
     * the row.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // With 3 items, item 0 gets 16dp on the left and 10dp on the right, item 1 gets 10dp
            // on the right, and item 2 gets 16dp on the right. A single item is both first and
            // last, so it gets 16dp on both sides.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = DensityUtil.dip2px(context, 16f);
            }

            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = DensityUtil.dip2px(context, 16f);
            } else {
                outRect.right = DensityUtil.dip2px(context, 10f);
            }
        }
    }

    /**
     * Changes each section's top margin on its existing LayoutParams according to the section
     * above it: the downloads get 30dp after a non-empty history row and 12dp otherwise, and
     * feedback gets 26dp after a non-empty download row and 12dp otherwise. It needs both adapters
     * and both layouts to be set, which is why it is first reached from inside
     * refreshDownloadList.
     */
    private void updateSectionMargins() {
        if (playHistoryAdapter.getItemCount() > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) downloadLayout.getLayoutParams();
            params.topMargin = DensityUtil.dip2px(context, 30f);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) downloadLayout.getLayoutParams();
            params.topMargin = DensityUtil.dip2px(context, 12f);
        }

        if (downloadAdapter.getItemCount() > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feedbackLayout.getLayoutParams();
            params.topMargin = DensityUtil.dip2px(context, 26f);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feedbackLayout.getLayoutParams();
            params.topMargin = DensityUtil.dip2px(context, 12f);
            feedbackLayout.setLayoutParams(params);
        }
    }

    // More than 50 years left counts as a lifetime VIP
    private boolean isLifetimeVip(String vipDate) {
        DateValue dateValue = new DateValue(vipDate);
        // sub is given 31536000, the seconds in 365 days, and one is added. If sub returns 50, the
        // count is 51 and the user is treated as lifetime VIP; if it returns 49, the count is 50
        // and the user is not.
        long oneDay = dateValue.sub(new DateValue(), 31536000) + 1;
        if (oneDay > 50) {
            return true;
        }
        return false;
    }

    /**
     * Array adapter for the recommended apps; each item inflates view_app_info and is bound
     * through AppRecViewHolder.setData.
     */
    private class AppRecAdapter extends RecyclerArrayAdapter<AppInfo> {

        public AppRecAdapter(Context context, List<AppInfo> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MeFragment.this.context).inflate(R.layout.view_app_info, parent, false);
            return new AppRecViewHolder(view);
        }

    }

    private class AppRecViewHolder extends BaseViewHolder<AppInfo> {

        ImageView appIconView;

        public AppRecViewHolder(View itemView) {
            super(itemView);
            appIconView = findView(R.id.iv_app);
        }

        @Override
        public void setData(final AppInfo appInfo) {
            Glide.with(MeFragment.this.context).load(appInfo.pic).into(appIconView);
            appIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionUtils.openApp(appInfo.pkg);
                }
            });
        }
    }

    /**
     * Shows the cached JSON at once, then requests the list again. A remote result overwrites the
     * cache and is shown. The cache and start callbacks do nothing, and on an error whatever is
     * already shown stays.
     */
    private void loadAppRecommendations() {
        final String cachedJson = Prefs.getString(APP_REC_JSON_KEY);
        if (!TextUtils.isEmpty(cachedJson)) {
            showAppRecommendations(cachedJson);
        }

        NetworkRequest request = ApiUrls.getEduListWithDefaults();
        NetworkManager2.getInstance().request(request, new NetworkCallbacks.CacheCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject result) {

            }
        }, false, new NetworkCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                Log.i("onRemoteResult", result.toString());
                Prefs.putString(APP_REC_JSON_KEY, result.toString());
                showAppRecommendations(result.toString());
            }

            @Override
            public void onRemoteStart() {

            }
        },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(final HttpError error) {
                    }
                });
    }

    private void showAppRecommendations(String jsonStr) {
        // Empty input returns without making the section visible.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        appRecLayout.setVisibility(View.VISIBLE);
        BaseListModel<AppInfo> baseListModel = JsonUtils.getBaseListModel(jsonStr, AppInfo.class);
        baseListModel.list.add(baseListModel.list.get(0));
        baseListModel.list.add(baseListModel.list.get(0));
        // The first call creates the adapter and sets the horizontal layout manager. Later calls,
        // such as the remote result after a cached one, go through addAll on the existing adapter.
        if (appRecAdapter == null) {
            appRecAdapter = new AppRecAdapter(context, baseListModel.list);
            appRecView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            appRecView.setAdapter(appRecAdapter);
        } else {
            appRecAdapter.addAll(baseListModel.list);
        }
    }

    /**
     * Both user events, info changed and login/logout, redraw the whole panel. The two methods
     * share a name, and EventBus tells them apart by their event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIUserInfoChanged(UserEvents.InfoChangedEvent event) {
        refreshUserPanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIUserInfoChanged(UserEvents.LoginoutEvent event) {
        refreshUserPanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(MessageEvents3.PayVipEvent event) {
        // Redraws only when the user is VIP after the payment.
        if (UserManager.getInstance().isVip()) {
            refreshUserPanel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(HistoryEvents.HistoryAddedEvent event) {
        // History changes only mark the list stale; onResume reloads it.
        needsRefresh = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(HistoryEvents.HistoryDeletedEvent event) {
        needsRefresh = true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter is created because historyList and the paged list are both replaced.
        // Margins are updated again, since the row may have become empty or non-empty.
        if (needsRefresh) {
            PagedList<DownloadTaskManager> playHistory = loadPlayHistory();
            playHistoryAdapter = new PlayHistoryAdapter(playHistory);
            playHistoryView.setAdapter(playHistoryAdapter);
            needsRefresh = false;
            updateSectionMargins();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.DownloadFinishEvent event) {
        // Download finish, delete, add and deleting events each rebuild the download row straight
        // away, without waiting for onResume.
        refreshDownloadList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDelEvent event) {
        refreshDownloadList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownAdd(DownloadEvents.DownloadAddEvent event) {
        refreshDownloadList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDowning(DownloadEvents.DownloadDeletingEvent event) {
        refreshDownloadList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // context may still be null here, so the page view is sent only once it is set.
            if (context != null) {
                MobclickAgent.onEvent(context, "pv_mine");
            }
        }
    }

    private void refreshDownloadList() {
        // Collections of type 2 form the row, and the current download task, if there is one, is
        // put first. A new adapter replaces the old one on every call, and then the margins are
        // updated.
        List<DownloadTaskManager> downloadList = CollectionSources.toPagedList(DbManager.getInstance().getCollectionDao().queryCollectionsByType(2));
        DownloadTaskManager downloadingTask = DbManager.getInstance().getDownDao().getCurrent();
        if (downloadingTask != null) {
            downloadList.add(0, downloadingTask);
        }
        downloadAdapter = new DownloadAdapter(downloadList);
        downloadView.setAdapter(downloadAdapter);
        updateSectionMargins();
    }

    private void showVerifyPopup() {
        // Each call builds a new popup around a VerifyView that reports to onAnswer.
        VerifyView verifyPopup = new VerifyView(context);
        verifyPopup.setOnOptionClickedListener(this);
        popupWindow = new PopupWindow(verifyPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The empty background, together with outside-touchable and focusable, lets a touch
        // outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        setWindowAlpha(0.5f);
        // Dismissing, by any route, clears popupWindow and undoes the dimming set above.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                setWindowAlpha(1f);
            }
        });
        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    protected void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, so everything behind the popup fades; it
        // must be set back to 1, or the activity stays dimmed.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onAnswer(boolean right) {
        // A wrong answer does nothing here. A right one first dismisses the popup, which through
        // its dismiss listener restores the window and clears popupWindow, and then verifyAction
        // picks feedback, login or parental control.
        if (right) {
            popupWindow.dismiss();
            if (verifyAction == 1) {
                startActivity(new Intent(context, FeedbackActivity.class));
            } else if (verifyAction == 0) {
                // The login callback ignores its result; this fragment redraws its panel only
                // through the user event subscribers above.
                UserManager.getInstance().login(getActivity(), new Callback2<DuoUser>() {
                    @Override
                    public DuoUser onResult(DuoUser o, Object flag) {
                        return null;
                    }
                });
            } else if (verifyAction == 2) {
                startActivity(new Intent(context, ParentControlActivity.class));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onActivityCreated. EventBus rejects a second
        // registration of the same subscriber, so this pairing is what allows the view to be
        // created again.
        EventBus.getDefault().unregister(this);
    }

}
