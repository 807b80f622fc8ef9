/*
 * Shows one album as a collapsing header (cover, blurred backdrop, title, play count, episode
 * count, collect and play-all buttons) above a paged list of its audio items. createContentView
 * binds the views, builds the header and registers a player listener that onDestroy removes again.
 * Pages are fetched through LoadableFrg using createRequest, and parseResult hands each page to
 * appendAudios, which grows audioList and the adapter. On the first page, if startPosition is
 * above zero, appendAudios calls startPlayback once. Player callbacks then keep the play button
 * text and each row's playing flag in step with the player.
 */
package com.melnodex.child.story.ui.frg;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import channel.ChannelFilter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.ListParser;
import com.melnodex.child.story.data.parser.ListParser2;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.media.MediaEventAdapter;
import com.melnodex.child.story.media.MediaEvents;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.controller.KeywordTipController;
import com.melnodex.child.story.ui.controller.PlayerController2;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.ui.util.loadImage.RoundedTransformation;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.games.earlyedu.R;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.google.android.material.appbar.AppBarLayout;

import format.PlayCountFormatter;
import jp.wasabeef.glide.transformations.BlurTransformation;
import callback.Callback2;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 仿视频专辑页，音频列表页
 */
public class AudioHomeToVideoFrgN extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {

  private static final String TAG = AudioHomeToVideoFrgN.class.getSimpleName();
  /**
   * Read by the list's scroll listener, which re-expands the header when the list settles at its
   * top while this is true.
   */
  private boolean appBarExpanded = false; // AppBarLayout 是否已完全折叠
  private TextView collapsedTitleView, audioNumsView, collectView, countsView, playAllView, titleView, playCountView;
  private ImageView cover, blurCover, playAllIcon;
  private RecyclerView recyclerView;
  private ListParser2<CommonBean> parser;
  /**
   * Holds every loaded page: the first non-empty page replaces it outright and later pages are
   * appended to it; playback lists are built from it.
   */
  private PagedList<CommonBean> audioList = new PagedList<CommonBean>();
  /**
   * Comes from mShowInfo.episodeCount in bindHeader, not from the number of items loaded, so both
   * count labels show the album total even before all pages arrive.
   */
  private int totalCount = 0;
  /**
   * Matched against item rid in startPlayback, and any value above zero makes the first loaded
   * page start playback; zero, as newInstance passes, disables that.
   */
  private int startPosition;

  private ConstraintLayout topContainer;
  private PullAndLoadListView listView;
  private AppBarLayout appBarLayout;
  private androidx.appcompat.widget.Toolbar toolbar;
  private AudioListAdapter adapter;

  /**
   * 音频播放状态监听
   */
  MediaEvents.MediaEventListener playerListener = new PlayerStateListener();

  /**
   * 下载时用于刷新列表项状态的Controller
   */
  private KeywordTipController downloadController = null;
  /**
   * Cleared after the first auto-start so later pages never restart playback.
   */
  private boolean firstLoad = true;

  /**
   * Pull-to-refresh is turned off, so the only way to fetch more is load-more, which calls
   * loadData to request the next page through createRequest.
   */
  private void initListView(View v) {
    listView = (PullAndLoadListView) v.findViewById(R.id.lv_audios);
    adapter = new AudioListAdapter(getHostActivity(), true, mShowInfo);
    adapter.setActionListener(this);
    
    listView.setRefreshable(false);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        loadData();
      }
    });
  }

  /**
   * Position 0 means the list opens without starting playback.
   */
  public static AudioHomeToVideoFrgN newInstance(CommonBean info) {
    return newInstanceAt(info, 0);
  }

  /**
   * Fields are set directly on the instance rather than through arguments, so they exist only on
   * this object.
   */
  public static AudioHomeToVideoFrgN newInstanceAt(CommonBean info, int position) {
    AudioHomeToVideoFrgN f = new AudioHomeToVideoFrgN();
    f.mShowInfo = info;
    f.startPosition = position;
    return f;
  }

  /**
   * 更新分集总计
   */
  private void updateCounts() {
    countsView.setText(String.format("共%d集", totalCount));
    audioNumsView.setText(String.format("共%d个音频", totalCount));
  }

  /**
   * 更新播放、暂停按钮状态
   *
   * @param isPlaying 是否正在播放
   */
  private void updatePlayButton(boolean isPlaying) {
    // An album other than the one in the player always offers "play all" whatever isPlaying says;
    // a null mShowInfo falls through to the playing/paused texts.
    if (mShowInfo != null && mShowInfo.rid != PlayerState.mBookId) { //显示的不是当前播放的
      playAllView.setText("播放全部");
      playAllIcon.setImageResource(R.drawable.ic_audio_play_small);
    } else {
      if (isPlaying) {
        playAllView.setText("暂停播放");
        playAllIcon.setImageResource(R.drawable.ic_audio_pause_small);
      } else {
        playAllView.setText("继续播放");
        playAllIcon.setImageResource(R.drawable.ic_audio_play_small);
      }
    }
  }

  private void updateCollectButton() {
    // Collect state is read from DataManager on every call, so this also reflects the flag flipped
    // by toggleCollect.
    if (mShowInfo != null && DataManager.getInstance().isCollected(mShowInfo)) {
      collectView.setText("已收藏");
      collectView.setBackgroundResource(R.drawable.bg_audio_coll);
    } else {
      collectView.setText("收藏专辑");
      collectView.setBackgroundResource(R.drawable.bg_audio_uncoll);
    }
  }

  /**
   * Needs the views found in createContentView, so it must run after inflation and initListView.
   */
  private void bindHeader() {

    if (mShowInfo != null) {
      totalCount = mShowInfo.episodeCount;
    }

    updateCounts();

    // With an image URL, the cover gets a rounded image and the backdrop a blurred copy of the
    // same URL; without one, both use the default drawable.
    if (mShowInfo != null && !TextUtils.isEmpty(mShowInfo.imgUrl)) {
      ImageLoader.getInstance().display(cover, mShowInfo.imgUrl, ImageLoader.options(R.drawable.ic_audio_rec_default, 4));
      Glide.with(getHostActivity())
              .load(mShowInfo.imgUrl)
              .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
              .into(blurCover);
    } else {
      Glide.with(getHostActivity())
              .load(R.drawable.ic_audio_play_default)
              .apply(RequestOptions.bitmapTransform(new RoundedTransformation(4)))
              .into(cover);
      Glide.with(getHostActivity())
              .load(R.drawable.ic_audio_play_default)
              .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
              .into(blurCover);
    }


    if (mShowInfo != null) {
      titleView.setText(mShowInfo.name);
      playCountView.setText(PlayCountFormatter.format(mShowInfo.playCount));
      collapsedTitleView.setText(mShowInfo.name);
    }
    playCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
    playCountView.setCompoundDrawablePadding(5);

    updateCollectButton();

    // Built here with a weak reference to this fragment and attached to items in onClick when a
    // download starts, so download updates can refresh rows.
    downloadController = new KeywordTipController(new WeakActivityCallback(this));
  }

  /**
   * For another album this starts the list at index 0 without opening the player screen; for the
   * album already playing it only toggles pause and play.
   */
  private void playAll() {
    if (mShowInfo != null && mShowInfo.rid != PlayerState.mBookId) {
      playAudio(0, false);
    } else {
      PlayerController2.with(getHostActivity()).togglePlay(); //暂停/播放
    }
  }

  /**
   * 返回
   */
  private void goBack() {
    if (getActivity() instanceof ContainerActivity) {
      getActivity().finish();
    } else {
      FragmentNavigator.popBack(getHostActivity());
    }
  }

  /**
   * 播放
   *
   * @param position 第index首
   * @param navi     是否需要跳转页面
   */
  private void playAudio(int position, boolean navi) {
    // A separate PagedList is built, so pages appended later to this.audioList do not change the
    // list passed to the player.
    PagedList<CommonBean> audioList = new PagedList<>();
    for (int i = 0; i < this.audioList.size(); i++) {
      audioList.add(this.audioList.get(i));
    }
    audioList.setHasMore(this.audioList.HasMore());

    // An empty list or a position beyond the loaded items returns without touching the player.
    if (audioList.size() == 0) return;

    if (position >= audioList.size()) {
      return;
    }

    // 点击的是否为当前播放的音频
    if (PlayerState.getCurrentRid() == audioList.get(position).rid) {
      if (!PlayerController2.getInstance().isPlaying()) { //非播放状态，才开始播放
        PlayerController2.with(getHostActivity()).togglePlay();
      }
    } else {
      MediaPlayerManager.with(getHostActivity()).play(audioList, mShowInfo, position);
    }

    // Item clicks pass true and open PlayActivity; playAll passes false and stays on this page.
    if (navi) {
      PlayActivity.startAudioPlayFrom(getHostActivity(), true, "音频列表页");
    }
  }

  /**
   * Returns early when this album is already in the player. Items marked notPlayable are left out,
   * so startIndex counts only playable items. Example: A (not playable), B, C with C.rid equal to
   * startPosition gives the list [B, C] and startIndex 1. If no rid matches, startIndex stays -1
   * and is passed on as is.
   */
  protected void startPlayback() {
    if (mShowInfo == null) return;
    if (PlayerState.mBookId == mShowInfo.rid) {
      return;
    }
    PagedList<CommonBean> audioList = new PagedList<CommonBean>();
    int startIndex = -1;
    for (int i = 0; i < this.audioList.size(); i++) {
      CommonBean info = this.audioList.get(i);
      if (!info.notPlayable) {
        // 需要计算最终位置
        if (startIndex == -1 && info.rid == startPosition) {
          startIndex = audioList.size();
        }
        audioList.add(info);
      }
    }
    audioList.setHasMore(this.audioList.HasMore());
    MediaPlayerManager.getInstance().play(audioList, mShowInfo, startIndex);
  }

  @Override
  protected View createContentView(ViewGroup parent) {
    needLoad = false;
    // Lets the layout draw under the status bar; onDestroy sets different flags when leaving.
    getHostActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    LayoutInflater inflater = getInflater();
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frg_audio_to_video, parent, false);

    blurCover = (ImageView) view.findViewById(R.id.iv_blur_cover);
    cover = (ImageView) view.findViewById(R.id.iv_cover);
    titleView = (TextView) view.findViewById(R.id.tv_title);
    countsView = (TextView) view.findViewById(R.id.tv_counts);
    playCountView = (TextView) view.findViewById(R.id.tv_play_count);
    collectView = (TextView) view.findViewById(R.id.tv_coll);
    playAllView = (TextView) view.findViewById(R.id.tv_play_all);
    playAllIcon = (ImageView) view.findViewById(R.id.iv_play_all);
    audioNumsView = (TextView) view.findViewById(R.id.tv_audio_nums);

    toolbar = view.findViewById(R.id.toolbar);
    appBarLayout = view.findViewById(R.id.abl_head);
    topContainer = view.findViewById(R.id.top_container);
    collapsedTitleView = view.findViewById(R.id.tv_title2);

    view.findViewById(R.id.v_back).setOnClickListener(this);
    view.findViewById(R.id.tv_coll).setOnClickListener(this);
    view.findViewById(R.id.v_play_outer).setOnClickListener(this);

    initListView(view);
    bindHeader();
    setState(2);

    // 添加播放状态监听
    PlayerController2.getInstance().addListener(playerListener);

    // 监听头部滑动
    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

        // alpha grows from 0 as the header scrolls up, over the container height minus 95dp.
        // Example: a height of 400px with 95dp at 285px gives a span of 115px, so an offset of -46
        // gives alpha 0.4.
        float alpha = (float) -i / (float) (topContainer.getHeight() - DensityUtil.dip2px(getContext(), 95.0F));

        // ToolBar 背景渐变，alpha 达到 0.4 后背景透明度固定为 102
        toolbar.setBackgroundColor(argb((int) (alpha >= 0.4 ? 102 : 255 * alpha), 0, 0, 0));
        // ToolBar 上的标题渐变色,为了让效果快一点，2*255
        float titleAlpha = 2 * alpha * 255;

        if (titleAlpha > 255) {
          collapsedTitleView.setTextColor(argb(255, 255, 255, 255));
        } else {
          collapsedTitleView.setTextColor(argb((int) titleAlpha, 255, 255, 255));
        }

        // The sharp cover is hidden once alpha reaches 0.8 and shown again below it.
        if (alpha >= 0.8F) {
          cover.setVisibility(View.GONE);
        } else {
          cover.setVisibility(View.VISIBLE);
        }

        // True once the offset's magnitude reaches the full scroll range.
        appBarExpanded = Math.abs(i) >= appBarLayout.getTotalScrollRange();
      }
    });

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int state) {
        // Only when scrolling stops, the list cannot scroll further up and the header is at its
        // full range does the header expand, with animation.
        if (state == SCROLL_STATE_IDLE && !listView.canScrollVertically(-1) && appBarExpanded) {
          appBarLayout.setExpanded(true, true);
        }
      }

      @Override
      public void onScroll(AbsListView absListView, int i, int i1, int i2) {
      }
    });
    return view;
  }

  @Override
  protected NetworkRequest createRequest(boolean isFirstPage) {
    // A null album requests id 0; pageNo and pageSize come from LoadableFrg.
    int id = mShowInfo == null ? 0 : mShowInfo.rid;
    return ApiUrls.getList(id, pageNo, LoadableFrg.pageSize);
  }

  /**
   * Created lazily on first use and reused for every page.
   */
  protected ListParser2<CommonBean> getParser() {
    if (parser == null) {
      parser = new ListParser<>();
    }
    return parser;
  }

  @Override
  protected int parseResult(JSONObject response, boolean hasMore) {
    if (response == null) {
      return emptyState();
    }

    PagedList<CommonBean> items = null;

    // 解析后台是否屏蔽隐藏该专辑数据
    if (mShowInfo != null) {
      // Defaults to 0 when the response has no "banlist" key.
      mShowInfo.banList = JsonUtils2.getInt(response, "banlist", 0);
    }

    if (response.has("list")) {
      // Each parsed item passes through the callback, which asks DataManager for its collect and
      // download state before the item is kept in the list.
      items = getParser().parseList(response, "list", ParserFactory.commonBeanParser(), null
              , new Callback2<CommonBean>() {
                @Override
                public CommonBean onResult(CommonBean info, Object obj) {
                  DataManager.getInstance().isCollected(info);
                  DataManager.getInstance().syncDownloadState(info);
                  return info;
                }
              });
    }

    // Returns 4 when there is no "list" key or it is empty, the same code appendAudios returns for
    // an empty first page.
    if (items == null || items.size() == 0) {
      return 4;
    }

    // A page older than the one now requested, or a page arriving before the adapter exists, is
    // dropped as empty.
    if (items.getCurPage() < pageNo || adapter == null) {
      return emptyState();
    }

    return appendAudios(items);
  }

  @Override
  public void onClick(View v) {
    // A view with a tag is treated as a row button whose tag text is its adapter position; a view
    // without a tag is treated as a header button.
    if (v.getTag() != null) { //列表中的按钮
      int position = Integer.parseInt(v.getTag().toString());
      CommonBean info = adapter.getItem(position);
      switch (v.getId()) {
        case R.id.download_btn:
          // If ChannelFilter refuses access, no download starts and nothing is logged.
          if (!ChannelFilter.checkAccess(info, getHostActivity(), "download")) {
            return;
          }
          ToastUtil.show(AppInfo2.getStringRes(R.string.toast_begin_download_song) + info.name);
          // Attaching the controller lets download updates refresh this row through
          // WeakActivityCallback.
          info.itemController = downloadController;
          DataManager.getInstance().download(getHostActivity(), info, mShowInfo);
          Analytics.logEvent(46, info.rid, mShowInfo.rid);
          break;
        case R.id.iv_share:
          UmengShareHelper.shareByType(getHostActivity(), info, mShowInfo, UmengShareHelper.TYPE_SHARE_AUDIO);
          break;
        default:
          break;
      }
    } else { //头部按钮
      switch (v.getId()) {
        case R.id.tv_coll: //收藏专辑
          toggleCollect();
          break;
        case R.id.v_back: //返回
          goBack();
          break;
        case R.id.v_play_outer: //全部播放
          playAll();
          break;
        default:
          break;
      }
    }
  }

  /**
   * 收藏专辑
   */
  protected void toggleCollect() {
    if (mShowInfo == null) {
      return;
    }
    int toast;
    if (DataManager.getInstance().isCollected(mShowInfo)) {
      DataManager.getInstance().uncollect(mShowInfo);
      toast = R.string.toast_downlaod_delete;
    } else {
      DataManager.getInstance().collect(getHostActivity(), mShowInfo);
      toast = R.string.toast_begin_download;
    }
    ToastUtil.show(AppInfo2.getStringRes(toast) + mShowInfo.name);
    mShowInfo.isFavourite = !mShowInfo.isFavourite;

    updateCollectButton();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the listener added in createContentView; the system UI flags switch to a light
    // status bar while keeping the full-screen layout.
    PlayerController2.with(getActivity()).removeListener(playerListener);
    getHostActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
  }

  /**
   * 追加音频列表数据，返回加载状态
   */
  protected int appendAudios(PagedList<CommonBean> data) {
    if (data != null) {
      for (CommonBean audio : data) {
        audio.fromCode = 46;
      }
    }
    if (adapter.isEmpty()) {
      if (data == null || data.isEmpty()) {
        return 4;
      }
      adapter.setList(data);
      listView.setHasMore(data.HasMore());
      audioList = data;
    } else {
      audioList.appendList(data);
      adapter.addList(data);
      listView.setHasMore(audioList.HasMore());
    }

    // 首次打开，才需要播放
    if (startPosition > 0 && firstLoad) {
      startPlayback();
      firstLoad = false;
    }

    return 2;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    playAudio(position, true);
  }

  /**
   * False without an album; true only for the two history tags.
   */
  public boolean isHisAudio() {
    if (mShowInfo == null) {
      return false;
    }
    return TextUtils.equals(mShowInfo.fromTag, "his_audio_user") || TextUtils.equals(mShowInfo.fromTag, "his_audio");
  }

  @Override
  protected void showState(int state) {
    // Only records the state; no views change here.
    this.viewState = state;
  }

  /**
   * Registered with PlayerController2 in createContentView and removed in onDestroy.
   */
  class PlayerStateListener extends MediaEventAdapter {
    /**
     * 刷新播放列表和播放状态
     *
     * @param playItem   当前要播放的item
     */
    @Override
    public void onPlayItemChanged(boolean isAutoPlay, CommonBean playItem) {
      if (adapter == null || adapter.getList() == null) {
        return;
      }
      // Events for an album other than this one leave the rows untouched.
      if (mShowInfo.rid != PlayerState.mBookId) {
        return;
      }
      for (int i = 0; i < adapter.getCount(); i++) {
        CommonBean item = adapter.getItem(i);
        if (item != null && !item.notPlayable) {
          boolean orgIsPlaying = item.playing;
          // Only the item whose rid equals the player's rid is marked playing, and the XOR
          // refreshes just the rows whose flag flipped. Example: moving from row 2 to row 3
          // refreshes those two rows only.
          item.playing = item.rid == PlayerState.mRid;
          if (orgIsPlaying ^ item.playing) {
            listView.refreshItem(i); //刷新item
          }
        }
      }

      // 统计播放次数
      UmengShareHelper.logEvent("play_audio");
      PreferencesUtils.addTotalPlayCount();
    }

    /**
     * 暂停情况改变
     */
    @Override
    public void onPauseChanged(boolean isPause) {
      // Paused maps to not playing, so the button shows "继续播放" for this album.
      updatePlayButton(!isPause);
    }

    @Override
    public void onPlayProgress(CommonBean currentPlayItem, long currentPlayTime, long currentPlayDuration,
                               long currentBufferPercent, long totalProgress, boolean isPlaying, boolean isPause) {
      // Progress ticks keep the button text in step even when no pause event arrives.
      updatePlayButton(isPlaying);
    }
  }

  /**
   * 用于刷新列表的组件，使用弱引用保存Fragment以防止内存泄露
   */
  private static class WeakActivityCallback implements KeywordTipController.KeywordTipSource {
    /**
     * If the fragment has been collected, onItemChanged does nothing and getItem returns null.
     */
    private WeakReference<AudioHomeToVideoFrgN> activityRef;

    public WeakActivityCallback(AudioHomeToVideoFrgN activity) {
      this.activityRef = new WeakReference<AudioHomeToVideoFrgN>(activity);
    }

    @Override
    public void onItemChanged(int index) {
      if (activityRef.get() != null) {
        activityRef.get().listView.refreshItem(index);
      }
    }

    @Override
    public CommonBean getItem(int index) {
      if (activityRef.get() != null) {
        return (CommonBean) activityRef.get().adapter.getItem(index);
      }
      return null;
    }
  }

  /**
   * 将 ARGB 各分量合成为颜色值。
   *
   * @param alpha 阿尔法 0 - 255
   * @param red   红色 0 - 255
   * @param green 绿色 0 - 255
   * @param blue  蓝 0 - 255
   * @return ARGB色值
   */
  public static int argb(int alpha, int red, int green, int blue) {
    // Each channel is shifted into its byte: argb(102, 0, 0, 0) gives 0x66000000, a black at 40%
    // opacity.
    return (alpha << 24) | (red << 16) | (green << 8) | blue;
  }
}
