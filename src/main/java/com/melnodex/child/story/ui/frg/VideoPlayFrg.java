/*
 * Plays an album's videos inside a fragment and chooses which item to start from. It reads its
 * launch arguments in onCreateView and then takes one of four start paths: coming back from audio,
 * a given album, resuming the MediaManager play entry, or the game list. Network results flow
 * through onVideosResult, onMoreVideosResult and onTabAlbumsResult into the shared VideoPlugin.
 * Playback then goes through playCurrent, startInner and playFromStart against players registered
 * by type through createPlugin. Per-album page counters and saved play entries live in maps keyed
 * by album id, and stop() must run before a seek position is set because it clears seekPos.
 */
package com.melnodex.child.story.ui.frg;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.Prefs;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.ListModel;
import com.melnodex.child.games.babysong.model.Video;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.analysis.Analytics;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.mgr.PlayListManager;
import com.melnodex.child.story.media.data.PlayEntry;
import com.melnodex.child.story.media.data.MediaData;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.MessageEvent;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.thirdparty.vidoecache.VideoCacheFrg;
import com.melnodex.child.story.ui.controller.SleepTimerController;
import com.melnodex.child.story.ui.util.ThrottleUtils;
import com.melnodex.child.story.ui.view.video.VideoControlPanel;
import com.melnodex.child.story.ui.view.video.VideoPlayer;
import com.melnodex.child.story.ui.view.video.VideoPlayerCallbacks;
import com.melnodex.child.story.ui.view.video.VideoPlayerView;
import com.melnodex.child.story.ui.view.video.VideoPlugin;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.melnodex.child.story.ui.util.ThrottleUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoPlayFrg extends BaseFragment implements VideoControlPanel {

	private static final String TAG = VideoPlayFrg.class.getSimpleName();
	private VideoCacheFrg videoCacheFrg;

	private DuoMvFrg duoMvFrg;
	private VideoPlugin plugin;
	final String audiocastType = "audiocast";
	private FrameLayout playerContainer;
	/**
	 * Set by setLocked; while true, configuration changes leave the plugin untouched.
	 */
	private boolean locked = false;
	/**
	 * Recorded when the fragment is hidden and compared with the real screen size when it is shown
	 * again, to decide whether the plugin must be reset.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Both types are set from the bean started in startInner; playingType gates the player calls
	 * made in onPause and onResume.
	 */
	private ResType playingType = ResType.Melnodex;
	private ResType selectedType = playingType;

	private String logTag = "VideoPlayActivity";



	/**
	 * Registers the player under its resource type and ignores a null type or player; a second
	 * registration for the same type replaces the first. Every caller receives the one shared
	 * plugin from getVideoPlugin.
	 */
	@Override
	public VideoPlugin createPlugin(VideoPlayer playFrg, ResType resType) {
		if (resType != null && playFrg!=null) {
			playersByType.put(resType, playFrg);
		}
		return getVideoPlugin();
	}

	/**
	 * Looked up by getCurrentPlayer through the current bean's resType, and by playFromStart for
	 * ResType.Melnodex.
	 */
	HashMap<ResType, VideoPlayer> playersByType = new HashMap<ResType, VideoPlayer>();

	/**
	 * Next page to request for each album id; getPage returns 0 for an id with no entry.
	 */
	private HashMap<Integer, Integer> pageNumbers = new HashMap<Integer, Integer>();

	/**
	 * Play entries saved per album id by onPlaySelected, so switching back to an album resumes at
	 * its saved index without a reload.
	 */
	private HashMap<Integer, PlayEntry> playEntries = new HashMap<Integer, PlayEntry>();
	/**
	 * Recommended albums shown as tabs; filled from the tabAlbums argument or by
	 * onTabAlbumsResult.
	 */
	private PlayEntry tabList = new PlayEntry(new CommonBean());
	/**
	 * Album-level bean built in onVideosResult and passed to the plugin as the parent of the play
	 * list.
	 */
	private CommonBean currentBean;
	private final int PAGE_SIZE = 30;
	private int gameId = 0;
	private boolean fromAudio = false;
	/**
	 * Start offset in milliseconds, handed out once through getPlayerState and cleared by stop().
	 */
	private int seekPos = 0;
	private int categoryId = 0;
	private int lastPlayedId = 0;
	private String fromSource = "";
	private int sourceType = 0;
	private String defaultValue = "0";
	private VideoAlbum albumInfo = null;
	/**
	 * Accumulates every page loaded for the current album; loadAlbumVideos replaces it with an
	 * empty list.
	 */
	private PagedList<CommonBean> playList = new PagedList<>();
	/**
	 * Index from onPositionSelected; onHiddenChanged uses it as a seek target or start position,
	 * and -1 means none.
	 */
	private int pendingPosition=-1;
	/**
	 * Ensures loadTabAlbums requests recommendations at most once; it is also set when tabs come
	 * from the arguments.
	 */
	private boolean recommendLoaded=false;
	/**
	 * Packs the launch values into arguments that onCreateView reads back; the videoAlbum key is
	 * written only when an album is given, so getSerializable later returns null for it.
	 */
	public static VideoPlayFrg newInstance(int gameId, boolean fromAudio,
										   int seekpos, VideoAlbum byRecomendAlbum, String tabAlbums) {
		Bundle args = new Bundle();
		args.putInt("gameId", gameId);
		args.putBoolean("fromAudio", fromAudio);
		args.putInt("seekPos", seekpos);
		if (null != byRecomendAlbum)
			args.putSerializable("videoAlbum", byRecomendAlbum);
		args.putString("tabAlbums", tabAlbums);
		VideoPlayFrg fragment = new VideoPlayFrg();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * getDuoPlayer can return null before onCreateView creates a player fragment, hence the check;
	 * the plugin is reset either way.
	 */
	private void muteAndReset() {
		if (getDuoPlayer() != null) {
			getDuoPlayer().setMuted(true);
		}
		getVideoPlugin().reset();
	}

	/**
	 * stop() clears seekPos, so the seek is set after it. A position of 0 or below, as
	 * setPlayerState passes with -1, starts the item from its beginning.
	 */
	private void playFromIndex(int index,int position){
		stop();
		MediaManager.getInstance().playAt(index);
		if(position>0)
		seekPos=position;
		playCurrent();
	}
	/**
	 * Handles a further page for the current album. With gameFlag it only hands the page to the
	 * plugin. Otherwise it appends the page to playList and searches again for the last-played
	 * item, fetching more pages until the item is found or the pages run out.
	 */
	private void onMoreVideosResult(JSONObject obj, boolean gameFlag) {
		BaseModel model = JsonUtils.parseBaseModel(obj.toString(), Video.class);
		PagedList<CommonBean> songBeanList = new PagedList<>();
		ListModel<Video> listModel = model.list;
		if (listModel != null && listModel.data != null) {
			List<Video> videos = listModel.data;
			for (Video video : videos) {
				CommonBean bean = video.toCommonBean();
				songBeanList.add(bean);
			}
		}
		if (listModel != null)
			songBeanList.setHasMore(listModel.hasmore);
		// Same start-item rule as onVideosResult, repeated over the grown list: for example, a
		// last id on page 3 triggers two calls to loadVideos(false) before the match plays.
		if (!gameFlag) {
			VideoPlugin videoPlugin = getVideoPlugin();
			int lastId=0;
			// A cid given with the launching album takes precedence over the stored last-played
			// id, but only when that album is the one now loaded.
			if (albumInfo!= null && albumInfo.id == gameId &&
					albumInfo.cid != 0) {
				lastId=albumInfo.cid;
			} else {
				lastId = PlayListManager.getAlbumLastPlayedRid(gameId);
			}
			playList.addAll(songBeanList);
			playList.setHasMore(songBeanList.HasMore());
			if(lastId!=0) {
				for (int i = 0; i < playList.size(); i++) {
					if (lastId == playList.get(i).id) {
						videoPlugin.playItem(currentBean, playList, i);
						videoPlugin.setMediaData(MediaData.PREPAREING);
						playCurrent();
						return;
					}
				}
				// Not found yet: if the server reports more pages, the search continues in the
				// next page's result; otherwise playback falls back to the first item.
				if(songBeanList.HasMore()){
					loadVideos(false);
				} else{
					videoPlugin.playItem(currentBean, playList, 0);
					videoPlugin.setMediaData(MediaData.PREPAREING);
					playCurrent();
				}
			}else{
				videoPlugin.playItem(currentBean, playList, 0);
				videoPlugin.setMediaData(MediaData.PREPAREING);
				playCurrent();
			}
		}else{
			// The gameFlag path comes from onHiddenChanged or onBackPressed and only refreshes the
			// plugin's list.
			getVideoPlugin().bindDataList(songBeanList);
		}
	}
	/**
	 * Handles the first page of an album. It converts each video to a bean tagged with the source
	 * type and album id, builds currentBean from the album fields, appends the page to playList,
	 * starts recommendation loading, and then chooses the item to start from.
	 */
	private void onVideosResult(JSONObject obj) {
		BaseModel model = JsonUtils.parseBaseModel(obj.toString(), Video.class);
		PagedList<CommonBean> songBeanList = new PagedList<>();
		ListModel<Video> listModel = model.list;
		if (listModel != null && listModel.data != null) {
			List<Video> videos = listModel.data;
			for (Video video : videos) {
				CommonBean bean = video.toCommonBean();
				bean.sourceType=sourceType;
				bean.parentId=""+model.id;
				songBeanList.add(bean);
			}
		}
		if (listModel != null)
			songBeanList.setHasMore(listModel.hasmore);
		// Cover uses pic_h when it is non-empty and pic otherwise; ban list comes from the model.
		currentBean = new CommonBean();
		currentBean.id = model.id;
		currentBean.title = model.name;
		if(TextUtils.isEmpty(model.pic_h)){currentBean.picUrl= model.pic;} else {currentBean.picUrl=model.pic_h;}currentBean.banList=model.banlist;
		currentBean.sourceType = sourceType;
		// Without a launching album, the parent id, source and path are taken from the category
		// and source fields set in onCreateView.
		if (albumInfo != null) {
			currentBean.parentId = "" + albumInfo.parentId;
			currentBean.tracks=albumInfo.tracks;
			currentBean.parentName=albumInfo.pName;
			currentBean.parentImgUrl=albumInfo.pImgUrl;
			currentBean.pathId=albumInfo.pathid;
			currentBean.fromSource=albumInfo.from;
			currentBean.tags=albumInfo.tags;
			currentBean.umengVv=albumInfo.vv;
			currentBean.isUploadName = albumInfo.isUploadName;
		} else {
			currentBean.parentId = "" + categoryId;
			currentBean.fromSource=fromSource;
			currentBean.pathId = "" + sourceType;
		}

		// take the cover from the matching tab album if it has one
		if(tabList!=null) {
			for (CommonBean bean:tabList){
				if(bean==null){continue;}
				if (bean.id == currentBean.id&&!StringUtils.isEmpty(bean.picUrl)) {
					currentBean.picUrl=bean.picUrl;
					break;
				}
			}
		}
		// The list was emptied by loadAlbumVideos, so after this call it holds exactly this first
		// page.
		playList.addAll(songBeanList);

		playList.setHasMore(songBeanList.HasMore());
		// The server may answer with a different album id; the page counter moves to that id so
		// later loadVideos calls continue from it. For example, gameId 0 at page 1 becomes id 55
		// at page 1.
		if (gameId != currentBean.id) {
			setPage(currentBean.id, getPage(gameId));
			gameId = currentBean.id;
			lastPlayedId = gameId;
		}
		// Runs only once per fragment because of recommendLoaded.
		loadTabAlbums();

		VideoPlugin videoPlugin = getVideoPlugin();
		// An empty list still goes to the plugin at index 0 so the player enters its preparing
		// state.
		if (playList != null && playList.size() > 0) {
			int lastId=0;
			if (albumInfo != null && albumInfo.id == gameId&&
					albumInfo.cid != 0  ) {
				lastId = albumInfo.cid;
			} else {
				lastId = PlayListManager.getAlbumLastPlayedRid(gameId);
			}

			// A last id of 0 means no history, so the first item plays.
			if(lastId!=0) {
				for (int i = 0; i < playList.size(); i++) {
					if (lastId == playList.get(i).id) {
						videoPlugin.playItem(currentBean, playList, i);
						videoPlugin.setMediaData(MediaData.PREPAREING);
						playCurrent();
						return;
					}
				}
				if(songBeanList.HasMore()){
					loadVideos(false);
				} else{
					videoPlugin.playItem(currentBean, playList, 0);
					videoPlugin.setMediaData(MediaData.PREPAREING);
					playCurrent();
				}
			}else{
				videoPlugin.playItem(currentBean, playList, 0);
				videoPlugin.setMediaData(MediaData.PREPAREING);
				playCurrent();
			}
		}else {
			videoPlugin.playItem(currentBean, playList, 0);
			videoPlugin.setMediaData(MediaData.PREPAREING);
			playCurrent();
		}
	}
	/**
	 * Merges recommended albums into tabList, skipping ids already present, then shows the tabs
	 * with the current album selected.
	 */
	private void onTabAlbumsResult(JSONObject result)
	{
	BaseModel	model = JsonUtils.parseBaseModel(result.toString(),
				VideoAlbum.class);
		PagedList<CommonBean> commonBeans = new PagedList<>();
		ListModel<VideoAlbum> listModel = model.list;
		if (listModel != null && listModel.data != null) {

			List<VideoAlbum> modelAlbumList = listModel.data;
			for (VideoAlbum modelAlbum : modelAlbumList) {
				CommonBean bean = modelAlbum.toCommonBean();
				commonBeans.add(bean);
			}
		}
		// Ids of the existing tabs, null entries skipped, used to drop duplicates.
		Set<Integer> set = new HashSet<>();
		for(CommonBean bean:tabList){
			if(bean==null)continue;
			set.add(bean.id);
		}
		for(CommonBean bean:commonBeans){
			if(set.contains(bean.id)){
				continue;
			}else{
				tabList.add(bean);
				// The size is checked after each add, so merging stops once ten tabs exist; a list
				// that already held ten or more before merging still takes one more new album.
				if(tabList.size()>=10)
					break;
			}
		}
		// Pushes the tabs to the plugin with gameId as the current album.
		getVideoPlugin().setDataAt(tabList,gameId);
	}

	/**
	 * Attaches the chosen player to the plugin, marks play_from as new_start in the app extras,
	 * calls onStop on the fragment player, and increments the stored total play count.
	 */
	private void playFromStart(CommonBean vb) {
		// Prefers the player registered for Melnodex through createPlugin and falls back to the
		// fragment player when none is registered.
		VideoPlayer v = playersByType.get(ResType.Melnodex);
		if(v!=null) {
			getVideoPlugin().attachPlayer(v);
		} else{
			getVideoPlugin().attachPlayer(getDuoPlayer());
		}
		App.getAppInstance().putExtra("play_from", "new_start");

		// This call is made even when the Melnodex player from playersByType was attached instead.
		getDuoPlayer().onStop();
		//播放计数加一
		PreferencesUtils.addTotalPlayCount();
	}

	/**
	 * Reports watched time in whole seconds before stopping; for example, 125400 ms reports 125. A
	 * position of 0 or no current bean sends no report.
	 */
	private void stop() {
		VideoPlayer p = getCurrentPlayer();
		Logger.trace("stop", "player "+(p==null));
		if (p != null) {
			int position = p.getCurrentPosition();
			CommonBean c = MediaManager.getInstance().getCurrentBean();

			if (c != null && position > 0) {
				Analytics.reportWatchTime(c.id, position / 1000);
			}
			p.stop();
		}
		// Clears any pending seek, so callers that need one must set it after this call.
		seekPos = 0;
	}

	/**
	 * 0 for an album that has never been paged.
	 */
	private int getPage(int id) {
		if (pageNumbers.containsKey(id))
			return pageNumbers.get(id);
		return 0;
	}

	/**
	 * Null when nothing is current or no player is registered for the bean's type.
	 */
	private VideoPlayer getCurrentPlayer() {
		CommonBean c = MediaManager.getInstance().getCurrentBean();
		if (c == null)
			return null;
		return playersByType.get(c.resType);
	}

	private PlayEntry getPlayEntry(int id) {
		if (playEntries.containsKey(id))
			return playEntries.get(id);

		return null;
	}

	/**
	 * In production builds the caching fragment is used once onCreateView has created it;
	 * otherwise duoMvFrg is used, which is still null before onCreateView.
	 */
	private VideoPlayerCallbacks getDuoPlayer() {
		if (AppInfo2.isProduction() && videoCacheFrg != null) {
			// 视频有缓存的情况
			Logger.debug(logTag, "获取DuoPlayer: videoCache的方式");
			return videoCacheFrg;
		} else {
			Logger.debug(logTag, "获取DuoPlayer: 以前的方式");
			return duoMvFrg;
		}
	}
	public void onLoadingChanged(boolean isLoading){


	}
	public void setLocked(boolean locked){
		this.locked=locked;

	}

	/**
	 * Only the index is kept; onHiddenChanged acts on it the next time the fragment is shown.
	 */
	public void onPositionSelected(PagedList<CommonBean> playing, CommonBean reading, int category, int playIndex){
		pendingPosition=playIndex;

	}
	/**
	 * Created lazily with the host activity, so the first call needs the fragment to be attached.
	 */
	private VideoPlugin getVideoPlugin() {
		if (plugin == null) {
			plugin = new VideoPlayerView(getHostActivity(),
					this);
		}
		return plugin;
	}

	/**
	 * Starts the MediaManager's current bean, dropping calls that ThrottleUtils rejects under the
	 * innerStart key with 200; the several result and control paths that call it can fire close
	 * together.
	 */
	protected void playCurrent() {
		CommonBean c = MediaManager.getInstance().getCurrentBean();
		if(c==null)
			return;
		if(ThrottleUtils.isAllowed("innerStart",200)){
			startInner(c, false);
		}

	}
	/**
	 * Returns the index of the first bean whose playerId equals PlayerState's id, or -1 for an
	 * empty, null or non-matching list.
	 */
	private int findCurrentIndex(){
		List<CommonBean> list = MediaManager.getInstance().getPlayEntry();
		if(list==null||list.size()==0)
			return -1;
		int i=0;
		for (; i < list.size(); i++) {
			if (list.get(i).playerId== PlayerState.getInstance().id) {
				break;
			}
		}
		return i < list.size() ? i : -1;
	}
	/**
	 * Records the bean's type as both playing and selected and shows the player container, then
	 * either asks the plugin for the VIP screen or starts playback.
	 */
	private void startInner(CommonBean c, boolean reload) {
		Log.i("innerStart",c.title+"  "+c.isVip+"  "+ c.getDescription());
		VideoPlugin plugin = getVideoPlugin();
		playingType = c.resType;
		selectedType = c.resType;
		playerContainer.setVisibility(View.VISIBLE);
			// VIP items need a logged-in user; login or payment events reload the album through
			// onPlaySelected so the item can play.
			if(c.isVip&&(!UserManager.getInstance().isLogin())) {
				plugin.setMediaData(MediaData.SHOWVIP);
			} else {
				plugin.setMediaData(MediaData.PREPAREING);
				int count=Prefs.getInt("key_video_play_times",0);
				playFromStart(c);
				Prefs.putInt("key_video_play_times",count+1);
			}
	}

	/**
	 * Requests the next page of the current album and routes both the cached and the remote result
	 * to onMoreVideosResult, so the handler can run twice for one request.
	 */
	public void loadVideos(final boolean gameFlag){
		int page=getPage(gameId);
		final int requestedPage = page;
		// page++ is a post-increment: the request uses the current page and the counter stores the
		// next one. For example, a stored 2 requests page 2 and saves 3.
		NetworkRequest request = ApiUrls.getListWithGame(gameId,sourceType==121?1:0, page++,
				PAGE_SIZE);
		// The counter is advanced before the response arrives; the error path restores
		// requestedPage so the same page is retried later.
		setPage(gameId, page);
		NetworkManager2.getInstance().request(request,
				new NetworkCallbacks.CacheCallback<JSONObject>() {
					@Override
					public void onCacheResult(JSONObject result) {
						onMoreVideosResult(result, gameFlag);
					}
				}, true,
				new NetworkCallbacks.RemoteCallback2<JSONObject>() {
					@Override
					public void onRemoteResult(JSONObject result) {
						onMoreVideosResult(result, gameFlag);
					}
				}, new NetworkCallbacks.ErrorCallback() {
					@Override
					public void onError(HttpError errr) {
						// Without gameFlag a failed page still starts playback from the first
						// loaded item.
						if (!gameFlag) {
							setPage(gameId, requestedPage);
							VideoPlugin videoPlugin = getVideoPlugin();
							videoPlugin.playItem(currentBean, playList, 0);
							videoPlugin.setMediaData(MediaData.PREPAREING);
							playCurrent();
						}
					}
				});

	}
	/**
	 * Starts an album from scratch: it empties playList and requests the album's page from
	 * getPage, routing results to onVideosResult. After the caches are cleared that page is 0.
	 */
	protected void loadAlbumVideos(final boolean gameFlag) {
		// Replaced rather than cleared, so onVideosResult's first page is not appended to the
		// previous album's items.
		playList =new PagedList<>();
		int page=getPage(gameId);
		NetworkRequest request = ApiUrls.getListWithGame(gameId,gameFlag?1:0, page++,
				PAGE_SIZE);
		setPage(gameId, page);
		boolean isSrcLocal = false;
		NetworkManager2.getInstance().request(request,
				new NetworkCallbacks.CacheCallback<JSONObject>() {
					@Override
					public void onCacheResult(JSONObject result) {
						onVideosResult(result);
					}
				}, true,
				new NetworkCallbacks.RemoteCallback2<JSONObject>() {
					@Override
					public void onRemoteResult(JSONObject result) {
						onVideosResult(result);
					}
				}, new NetworkCallbacks.ErrorCallback() {
					@Override
					public void onError(HttpError errr) {
						ToastUtil.show("请检查网络状态");
					}
				}, isSrcLocal);
	}

	/**
	 * Fetches ten recommended albums from page 0 of categoryId, once per fragment; errors are
	 * ignored.
	 */
	protected void loadTabAlbums() {
		if(recommendLoaded)return;
		recommendLoaded=true;
		// These category ids are replaced with 1999 before the request, and the change persists in
		// the categoryId field.
		if(categoryId==0||categoryId==10000048||categoryId==4||categoryId==49||categoryId==8||categoryId==7)
			categoryId=1999;
		NetworkRequest request = ApiUrls
				.getList(categoryId,  0, 10);
		boolean isSrcLocal = false;
		NetworkManager2.getInstance().request(request,
				new NetworkCallbacks.CacheCallback<JSONObject>() {
					@Override
					public void onCacheResult(JSONObject result) {
						onTabAlbumsResult(result);
					}
				}, true,
				new NetworkCallbacks.RemoteCallback2<JSONObject>() {
					@Override
					public void onRemoteResult(JSONObject result) {
						onTabAlbumsResult(result);
					}
				}, new NetworkCallbacks.ErrorCallback() {
					@Override
					public void onError(HttpError errr) {

					}
				}, isSrcLocal);
	}


	/**
	 * Shows the plugin's loading state and finishes the host activity.
	 */
	@Override
	public void onPlayClick() {
		VideoPlugin videoPlugin=getVideoPlugin();
		if(videoPlugin!=null)
			videoPlugin.showLoading();
		getHostActivity().finish();
	}

	/**
	 * Switches to album id. It stops playback, optionally saves the outgoing album's entry, and
	 * then resumes a saved entry at its index or loads the album from the network.
	 */
	@Override
	public void onPlaySelected(int id,boolean mark) {
		stop() ;
		// mark is true when the caches were just cleared, so the stale entry is not saved back
		// under the old id.
		if(!mark){
			setPlayEntry(gameId, MediaManager.getInstance().getPlayEntry());
		}
		gameId = id;
		PlayEntry playEntry = getPlayEntry(id);

		if (null == playEntry) {
			loadAlbumVideos(false);
		} else {
			VideoPlugin videoPlugin = getVideoPlugin();
			CommonBean bean = playEntry.mParentBook;
			if (bean != null) {
				// Only the album first played keeps the original source; other albums are tagged
				// play_rec.
				bean.fromSource = id == lastPlayedId ? fromSource : "play_rec";
				bean.sourceType = sourceType;
			}
			videoPlugin.playItem(bean, playEntry,
					playEntry.getCurIndex());
			videoPlugin.setMediaData(MediaData.PREPAREING);
			playCurrent();
		}
	}

	/**
	 * Stops playback, then shows a toast when the entry has no previous item and otherwise plays
	 * the current bean.
	 */
	@Override
	public void hideControls(){
		stop();
		PlayEntry playEntry=MediaManager.getInstance().getPlayEntry();
		if(playEntry!=null) {
			if(playEntry.getPrev()==null){
				ToastUtil.show("没有上一首了");
			} else{
				playCurrent();
			}
		}
	}
	// hands out the pending seek position once
	@Override
	public int getPlayerState() {
		// For example, a pending 15000 is returned once and the next call returns 0.
		int  state=seekPos;
		seekPos=0;
		return state;
	}

	/**
	 * Restarts the current bean through startInner directly, bypassing the throttle in
	 * playCurrent.
	 */
	@Override
	public void onReplay() {
		// 单曲重播
		CommonBean c = MediaManager.getInstance().getCurrentBean();
		if(c==null) {
			return;
		}
		startInner(c, true);

	}

	/**
	 * Returns true, consuming the key, while the plugin reports it is attached; otherwise it stops
	 * playback, shows loading and lets the host handle the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Logger.info(logTag,"on back keydown in");
				VideoPlugin videoPlugin = getVideoPlugin();
				if (videoPlugin!=null&&videoPlugin.isAttached()){
					return true;
		}
				stop();

		if(videoPlugin!=null)
			videoPlugin.showLoading();
		return false;
	}

	/**
	 * Shares the videoplaynext throttle key with next, so the two cannot fire within 500 of each
	 * other.
	 */
	@Override
	public void nextEpisode() {
		if (ThrottleUtils.isAllowed("videoplaynext", 500)) {
			stop();
			PlayEntry playEntry=MediaManager.getInstance().getPlayEntry();
			if(playEntry!=null&&playEntry.size()!=0) {
				// Wraps to the start; for example, with five items and current index 4 the next
				// index is 0.
				int index=(playEntry.getCurIndex()+1)%playEntry.size();
				MediaManager.getInstance().playAt(index);
				playCurrent();
			}

		}
	}
	/**
	 * Stops playback, then shows a toast when getNext returns null and otherwise plays the current
	 * bean.
	 */
	@Override
	public void next() {
		if (ThrottleUtils.isAllowed("videoplaynext", 500)) {
			stop();
			PlayEntry playEntry=MediaManager.getInstance().getPlayEntry();
			if(playEntry!=null) {
				if(playEntry.getNext()==null){
					ToastUtil.show("没有下一首了");
				} else{
					playCurrent();
				}
			}

		}
	}

	/**
	 * Resets the plugin on rotation unless it is locked or the activity is in full screen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(locked)return;
		if(AppInfo2.isFullScreen(getHostActivity())){
			return;
		}
		muteAndReset();
	}

	/**
	 * Builds the layout and the player fragment, reads the arguments, then takes one of four start
	 * paths before registering for events.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.activity_video,container, false);
		plugin = getVideoPlugin();
		RelativeLayout layout = (RelativeLayout) findView(v, R.id.main_layout);
		int index = layout.getChildCount();
		// Added at the current child count, so the plugin view is drawn above the layout's
		// existing children.
		layout.addView(plugin.getPlugin(), index,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
		playerContainer = (FrameLayout) findView(v,
				R.id.layout_melnodex_player);
		// Only one of videoCacheFrg and duoMvFrg is created, matching the choice that getDuoPlayer
		// makes.
		BaseFragment videoPlayer;
		if (AppInfo2.isProduction()) {
			videoPlayer = videoCacheFrg = VideoCacheFrg.newInstance(this);
		} else {
			videoPlayer = duoMvFrg = DuoMvFrg.newInstance(this);
		}
		getChildFragmentManager().beginTransaction()
				.replace(R.id.layout_melnodex_player, videoPlayer).commit();

		Bundle arg = getArguments();
		if (arg != null) {
			gameId = arg.getInt("gameId", 0);
			fromAudio = arg.getBoolean("fromAudio");
			seekPos = arg.getInt("seekPos", 0);
			albumInfo = (VideoAlbum) arg.getSerializable("videoAlbum");
		}
			PlayEntry playEntry = MediaManager.getInstance().getPlayEntry();


		// Coming from audio, the source values come from PlayerState.mCurBook and the album is
		// reloaded.
		if (fromAudio) {
			CommonBean curBook = PlayerState.mCurBook;
			sourceType = curBook.sourceType;
			fromSource = curBook.fromSource;
			categoryId=1999;
			loadAlbumVideos(false);

		} else if (albumInfo != null) {
			gameId=albumInfo.id;
			sourceType = albumInfo.rootid;
			fromSource = albumInfo.from;
			// Category precedence: the album's parentId if non-zero, else rootid when sourceType
			// is non-zero, else 1999.
			if (albumInfo.parentId != 0)
				categoryId = albumInfo.parentId;
			else if(sourceType!=0) categoryId=albumInfo.rootid;
			else categoryId = 1999;
			// Tabs passed in the arguments mark recommendations as loaded, so loadTabAlbums will
			// not fetch them again.
			String tabAlbums = arg.getString("tabAlbums");
			if (!TextUtils.isEmpty(tabAlbums)) {
				List<VideoAlbum> albums = JsonUtils.getObjects(tabAlbums, VideoAlbum.class);
				if (albums != null) {
					for (VideoAlbum album:albums){
						tabList.add(album.toCommonBean());
					}
				}
				if(tabList.size()>0){
					recommendLoaded=true;
					getVideoPlugin().setDataAt(tabList,gameId);
				}
			}
			loadAlbumVideos(false);
		} else if (gameId == 0 && playEntry != null) {
				// Resumes the existing MediaManager entry; gameId becomes its album id, and ids of
				// 1000 or less are marked as having no more pages.
				if ((gameId = MediaManager.getInstance()
						.getCurrentAlbumId()) <= 1000) {
					playEntry.setHasMore(false);
				}
				// Derives pages already loaded from the entry size. For example, 61 items give
				// (60/30)+1 = 3, 30 items give 1, and an empty entry gives 0.
				int page =playEntry
						.size() > 0 ? (playEntry
						.size() - 1) / PAGE_SIZE + 1 : 0;
				setPage(gameId, page);
				CommonBean lPlayBook = MediaManager
						.getInstance().getLastBean();
				// Source and category come from MediaManager.getLastBean(); a parentId that fails
				// to parse falls back to sourceType.
				lastPlayedId = lPlayBook.id;
				fromSource = lPlayBook.fromSource;
				sourceType = lPlayBook.sourceType;
				if(!TextUtils.isEmpty(lPlayBook.parentId)) {
					try {
						categoryId = Integer.parseInt(lPlayBook.parentId);
					} catch (Exception e) {
						categoryId = lPlayBook.sourceType;
					}
				} else categoryId = lPlayBook.sourceType;
				if(categoryId==10000048)categoryId=1999;
				getVideoPlugin()
						.playItem(playEntry.mParentBook, playEntry,
								playEntry.getCurIndex());
				String tabAlbums = arg.getString("tabAlbums");
				if (!TextUtils.isEmpty(tabAlbums)) {
					List<VideoAlbum> albums = JsonUtils.getObjects(tabAlbums, VideoAlbum.class);
					if (albums != null) {
						for (VideoAlbum album:albums){
							tabList.add(album.toCommonBean());
						}
					}
					if(tabList.size()>0){
						recommendLoaded=true;
						getVideoPlugin().setDataAt(tabList,gameId);
					}
				} else{
					loadTabAlbums();
				}
			playCurrent();
		}else{
				// Fallback path: game source type 121, with gameFlag true so the request sends 1.
				sourceType = 121;
				fromSource = "game";
				categoryId = 1999;
				loadAlbumVideos(true);
		}
		// Registered after the views and plugin exist; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		return v;
	}
	@Override
	public void onSwipeProgress(boolean isSwipeUp, boolean processVertical, float value, View currentPlayView) {
		Log.i("onToggleScreenSize",isSwipeUp+"  "+value);
	}

	/**
	 * Releases the plugin and unregisters from the EventBus.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(logTag,"onDestroy");

		VideoPlugin videoPlugin=getVideoPlugin();
		if(videoPlugin!=null)
		getVideoPlugin().onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Logger.debug(TAG, "onHiddenChanged " + hidden);
		// When hidden, the full screen size is recorded and the plugin is unlocked.
		if (hidden) {
			screenWidth = AppInfo2.FULL_WIDTH;
			screenHeight = AppInfo2.FULL_HEIGHT;
			getVideoPlugin().setLocked(false);
		} else {
			CommonBean cb = MediaManager.getInstance().getCurrentBean();
			// Acts only while the current bean belongs to the book that PlayerState holds.
			if (cb == null || cb.bookId != PlayerState.mCurBook.id) {
				return;
			}
			// A size change since the fragment was hidden mutes the player and resets the plugin.
			if (!AppInfo2.isScreenSize(getHostActivity(), screenWidth,
					screenHeight)) {
				muteAndReset();
			}
			// If the same player item is still current, it seeks to the pending position only when
			// the plugin reports that index is not enabled, and otherwise locks the plugin.
			if(PlayerState.getInstance().id==MediaManager.getInstance().getCurrentBean().playerId){
				if(pendingPosition>=0){
					if(!getVideoPlugin().isItemEnabled(pendingPosition))
					   getCurrentPlayer().seekTo(pendingPosition);
				}else{
					getVideoPlugin().setLocked(true);
				}
			}else {
				// Otherwise it restarts at the matching index, using pendingPosition as a seek
				// when positive, or fetches more videos into the plugin list.
				int index = findCurrentIndex();
				if (index >= 0) {
					playFromIndex(index,pendingPosition);
					return;
				} else{
					loadVideos(true);
				}
			}
		}

	}
	/**
	 * After login, both caches are cleared and the current album is reloaded, so VIP items can be
	 * played.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onIUserInfoChanged(UserEvents.UserInfoChangedAltEvent event){
		  if(UserManager.getInstance().isLogin()){
			playEntries.clear();
			pageNumbers.clear();
			// mark true skips saving the outgoing entry, which the clear would otherwise put
			// straight back.
			onPlaySelected(gameId,true);
		  }
	}


	/**
	 * Event type 102 locks the plugin and 101 unlocks it; other types are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		switch (event.getType()) {
			case 102:
				getVideoPlugin().setLocked(true);
				break;
			case 101:
				getVideoPlugin().setLocked(false);
				break;
			default:break;
		}
	}

	/**
	 * Pauses the sleep timer and shows the plugin's loading state; the Melnodex player gets
	 * onPlayStart here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SleepTimerController.getInstance().pause();
		if(playingType ==ResType.Melnodex){
			getDuoPlayer().onPlayStart();

		}
		if(plugin!=null){
			plugin.showLoading();
		}
		Logger.debug("TAG", "onAd onPause");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPayVip(MessageEvents3.PayVipEvent event){
		if(UserManager.getInstance().isLogin()){
			Log.i("video frg","onpayvip");
			playEntries.clear();
			pageNumbers.clear();
			onPlaySelected(gameId,true);
		}
	}

	/**
	 * Resumes the sleep timer, hides loading, calls onPlayEnd for the Melnodex player and sets the
	 * window to full screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SleepTimerController.getInstance().resume();
		if(plugin!=null){
			getVideoPlugin().hideLoading();
		}
		if(playingType ==ResType.Melnodex){
			getDuoPlayer().onPlayEnd();
		}
		WindowManager.LayoutParams params = getHostActivity().getWindow()
				.getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getHostActivity().getWindow().setAttributes(params);

		Logger.debug("TAG", "onAd onResume");

	}

	/**
	 * Requests the next page with gameFlag true, which only refreshes the plugin's list.
	 */
	@Override
	public  void onBackPressed(){

		loadVideos(true);

	}


	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Stores the next page to request for album pId, overwriting any earlier value.
	 */
	private void setPage(int pId, int page) {
		pageNumbers.put(pId, page);
	}

	/**
	 * Saves an album's play entry for a later onPlaySelected.
	 */
	private void setPlayEntry(int id, PlayEntry list) {
		playEntries.put(id, list);
	}

	/**
	 * Treats state as an index and plays from it with no seek.
	 */
	@Override
	public void setPlayerState(int state) {
		playFromIndex(state,-1);
	}

	@Override
	public boolean isControlsShowing() {
 		// Controls count as showing only while the selected type is Melnodex.
 		return selectedType== ResType.Melnodex;
	}

	/** Audio mode: PlayActivity shows AudioPlayFrg, so the video stops. */
	public void setAudioMode(boolean audio) {
		if (audio) {
			stop();
		}
	}

	/** Back from audio: the audio player pauses and the current item plays from progress (ms). */
	public void resumePlay(PlayEntry entry, CommonBean parentBook, int fromWhich, int progress) {
		// The audio player is paused first; progress of 0 or below starts from the beginning, and
		// seekPos is set after stop() clears it.
		com.melnodex.child.story.ui.controller.PlayerController2.getInstance().pause();
		stop();
		seekPos = progress > 0 ? progress : 0;
		playCurrent();
	}

	/** With window focus back, the video screen hides the system bars again. */
	public void onFocusChanged(boolean hasFocus) {
		// Runs only when focus returns, the fragment is visible and a host activity exists.
		if (hasFocus && isVisible() && getHostActivity() != null) {
			getHostActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
}
