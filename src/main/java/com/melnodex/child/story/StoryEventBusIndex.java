/*
 * Maps subscriber classes to prebuilt lists of event-handler descriptors, so that EventBus can
 * find handler methods on register without scanning each class for annotations. A static
 * initializer builds one SimpleSubscriberInfo per class, each holding method name, event type and
 * thread mode, and stores it in a shared map keyed by the exact class object. getSubscriberInfo
 * only reads that map, which is filled once during class initialization, before any lookup can
 * reach it. Every entry asks EventBus to keep walking up to superclasses and delivers on
 * ThreadMode.MAIN, so handlers run on the Android main thread whatever thread posted.
 */
package com.melnodex.child.story;

import com.melnodex.child.games.babysong.ui.base.LoadableFragment;
import com.melnodex.child.games.babysong.ui.down.GameDownloadActivity;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.audio.AudioAlbumFragment;
import com.melnodex.child.games.babysong.ui.main.friend.FriendsFrg;
import com.melnodex.child.games.babysong.ui.main.game.GameListFragment;
import com.melnodex.child.games.babysong.ui.main.me.MeFragment;
import com.melnodex.child.games.babysong.ui.main.rec.RecFragment;
import com.melnodex.child.games.babysong.ui.main.rec.SelectedFragment;
import com.melnodex.child.games.babysong.ui.main.rec.SelectedFragment2;
import com.melnodex.child.games.babysong.ui.main.star.CartoonStarFrg;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumListFragment;
import com.melnodex.child.games.babysong.ui.main.video.VideoListFragment;
import com.melnodex.child.games.babysong.ui.main.video.album.VideoListActivity;
import com.melnodex.child.games.babysong.ui.nchat.RobListActivity;
import com.melnodex.child.games.babysong.ui.setting.ParentControlActivity;
import com.melnodex.child.games.babysong.ui.setting.SettingActivity;
import com.melnodex.child.story.messagemgr.events.BotChangedEvent;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.messagemgr.events.DownloadPackageEvents;
import com.melnodex.child.story.messagemgr.events.FavEvents;
import com.melnodex.child.story.messagemgr.events.DownloadEvents2;
import com.melnodex.child.story.messagemgr.events.GameEvents;
import com.melnodex.child.story.messagemgr.events.UserEvents.GradeConfigEvent;
import com.melnodex.child.story.messagemgr.events.GradeEvents;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.messagemgr.events.LoginEvents;
import com.melnodex.child.story.messagemgr.events.MemoryEvents;
import com.melnodex.child.story.messagemgr.events.MessageEvent;
import com.melnodex.child.story.messagemgr.events.MessageEvents;
import com.melnodex.child.story.messagemgr.events.MessageEvents2;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.messagemgr.events.MoveDbEvent;
import com.melnodex.child.story.messagemgr.events.LoginEvents2;
import com.melnodex.child.story.messagemgr.events.SkinEvents;
import com.melnodex.child.story.messagemgr.events.TimerEvent;
import com.melnodex.child.story.messagemgr.events.TimerEvents;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.BaseMgtActivity;
import com.melnodex.child.story.ui.activity.GameDetailActivity;
import com.melnodex.child.story.ui.activity.GameServerActivity;
import com.melnodex.child.story.ui.frg.AudioHomeFrg;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.ui.frg.MainRightMenuFrg;
import com.melnodex.child.story.ui.frg.MineTabFrg;
import com.melnodex.child.story.ui.frg.SearchResultFrgN;
import com.melnodex.child.story.ui.frg.StudyHomeFrg;
import com.melnodex.child.story.ui.frg.TaoFrg;
import com.melnodex.child.story.ui.frg.VideoPlayFrg;
import com.melnodex.child.story.ui.frg.buy.BaseBuyFrg;
import com.melnodex.child.story.ui.frg.buy.BuyStudyWebFrg;
import com.melnodex.child.story.ui.frg.buy.BuyVipWebFrgN;
import com.melnodex.child.story.ui.frg.down.VideoDownCollFrg;
import com.melnodex.child.story.ui.frg.down.VideoDownFrg;
import com.melnodex.child.story.ui.frg.down.VideoDowningFrg;
import com.melnodex.child.story.ui.frg.user.UserAddAlbumFrg;
import com.melnodex.child.story.ui.frg.user.UserHomeFrgN;
import com.melnodex.child.story.ui.frg.user.UserRankFrg;
import com.melnodex.child.story.ui.frg.user.UserSongRankFrg;
import com.melnodex.child.story.ui.frg.user.UserSongsFrgV2;
import com.melnodex.child.story.ui.tablet.TabletMainActivity;
import com.melnodex.child.story.ui.util.BackExitHelper;
import com.melnodex.child.story.ui.view.UserPanelView;
import com.melnodex.child.story.ui.view.popup.LoginDialog;
import com.melnodex.child.story.ui.view.popup.VideoTimerDialog;
import com.melnodex.child.story.ui.view.video.VideoPlayerView;
import com.melnodex.child.story.data.user.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Subscriber index that lets EventBus look up subscriber methods without reflection.
 */
public class StoryEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by Class equality, so a subclass never matches its parent's entry directly; it is
     * written only from the static block through addSubscriberInfo and is read-only afterwards.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfoMap = new HashMap<>();

    static {
        // The boolean true is shouldCheckSuperclass: after this class, EventBus moves to its
        // superclass and asks this index again, falling back to reflection for a superclass that
        // has no entry. Method names are not resolved here; SimpleSubscriberInfo looks each name
        // and event type up with getDeclaredMethod the first time the class registers, so a
        // renamed handler fails at register time, not when this class loads.
        addSubscriberInfo(new SimpleSubscriberInfo(BuyVipWebFrgN.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBuyCoin", MessageEvents3.BuyCoinEvent.class, ThreadMode.MAIN),
        }));

        // History add and delete arrive as two distinct event types, so they need two handlers
        // here; posting either one reaches every registered subscriber listed for that type, such
        // as the views below.
        addSubscriberInfo(new SimpleSubscriberInfo(VideoListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onIUserInfoChanged", UserEvents.UserInfoChangedAltEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPayVip", MessageEvents3.PayVipEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAddHis", HistoryEvents.HistoryAddedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDelHis", HistoryEvents.HistoryDeletedEvent.class, ThreadMode.MAIN),
        }));

        // Ten entries mean this class must declare ten one-parameter methods whose names and
        // parameter types match exactly; changing a parameter to a supertype of the listed event
        // type breaks the getDeclaredMethod lookup.
        addSubscriberInfo(new SimpleSubscriberInfo(UserPanelView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_InfoChanged", UserEvents.InfoChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsg_Online", UserEvents.OnlineEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsg_Offline", UserEvents.OfflineEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsg_Loginout", UserEvents.LoginoutEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHisAdd", HistoryEvents.HistoryAddedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onHisDel", HistoryEvents.HistoryDeletedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownAdd", DownloadEvents.DownloadAddEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownDel", DownloadEvents.DownDelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownFin", DownloadEvents.DownloadFinishEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMoveDb", MoveDbEvent.class, ThreadMode.MAIN),
        }));

        // BotChangedEvent is also handled by RobListActivity and FriendsFrg, so one post of that
        // event updates all three when they are registered at once.
        addSubscriberInfo(new SimpleSubscriberInfo(CartoonStarFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAddHis", HistoryEvents.HistoryAddedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDelHis", HistoryEvents.HistoryDeletedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onChatMsg", BotChangedEvent.class, ThreadMode.MAIN),
        }));

        // Same two history handlers as SelectedFragment; the two entries are independent because
        // the map matches exact classes, not shared names.
        addSubscriberInfo(new SimpleSubscriberInfo(SelectedFragment2.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAddHis", HistoryEvents.HistoryAddedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDelHis", HistoryEvents.HistoryDeletedEvent.class, ThreadMode.MAIN),
        }));

        // onIUserInfoChanged and onAddHis each appear with two event types, so the class needs two
        // overloads of each name, for example onAddHis(HistoryAddedEvent) and
        // onAddHis(HistoryDeletedEvent); dropping either overload makes registration fail for the
        // whole class.
        addSubscriberInfo(new SimpleSubscriberInfo(MeFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onIUserInfoChanged", UserEvents.InfoChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onIUserInfoChanged", UserEvents.LoginoutEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPayVip", MessageEvents3.PayVipEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAddHis", HistoryEvents.HistoryAddedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAddHis", HistoryEvents.HistoryDeletedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownAdd", DownloadEvents.DownloadAddEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownFin", DownloadEvents.DownloadFinishEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownDel", DownloadEvents.DownDelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDelDowning", DownloadEvents.DownloadDeletingEvent.class, ThreadMode.MAIN),
        }));

        // Grade changes also reach RecFragment, DuoHomeListViewFrg and LoadableFragment through
        // their own entries.
        addSubscriberInfo(new SimpleSubscriberInfo(AudioAlbumFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_GradeChanged", GradeEvents.GradeChangedEvent.class, ThreadMode.MAIN),
        }));

        // TimerMinutesEvent is also listed for VideoPlayerView, so one post reaches both the
        // dialog and the player view when both are registered.
        addSubscriberInfo(new SimpleSubscriberInfo(VideoTimerDialog.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onTimerMinutes", TimerEvents.TimerMinutesEvent.class, ThreadMode.MAIN),
        }));

        // The second entry uses the five-argument form: priority 0 and sticky true. On register,
        // EventBus immediately delivers the most recent InfoChangedEvent sent with postSticky, if
        // there is one, so the helper sees a login that happened before it existed; the logout
        // entry is not sticky and only sees later posts.
        addSubscriberInfo(new SimpleSubscriberInfo(BackExitHelper.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsgLogout", UserEvents.LoginoutEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsgLogin", UserEvents.InfoChangedEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // onDownDel is listed for both DownDelEvent and DownloadDeletingEvent, so two overloads
        // with those parameter types must be declared here.
        addSubscriberInfo(new SimpleSubscriberInfo(VideoDownCollFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDownUpdate", DownloadEvents.DownloadProgressEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownFin", DownloadEvents.DownloadFinishEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownDel", DownloadEvents.DownDelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownDel", DownloadEvents.DownloadDeletingEvent.class, ThreadMode.MAIN),
        }));

        // Same single mapping as BuyVipWebFrgN; each class needs its own declared onBuyCoin,
        // because getDeclaredMethod does not see methods inherited from a parent.
        addSubscriberInfo(new SimpleSubscriberInfo(BuyStudyWebFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBuyCoin", MessageEvents3.BuyCoinEvent.class, ThreadMode.MAIN),
        }));

        // A single chat-related handler; compare CartoonStarFrg and FriendsFrg, which take the
        // same event type.
        addSubscriberInfo(new SimpleSubscriberInfo(RobListActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onChatMsg", BotChangedEvent.class, ThreadMode.MAIN),
        }));

        // Login is signalled two ways here, InfoChangedEvent and LoginEvents.UserLoginEvent, each
        // with its own handler method.
        addSubscriberInfo(new SimpleSubscriberInfo(GameServerActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onPayVip", MessageEvents3.PayVipEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsgLogin", UserEvents.InfoChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsgBuyStudy", MessageEvents3.BuyStudyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onUserLogin", LoginEvents.UserLoginEvent.class, ThreadMode.MAIN),
        }));

        // Same single BotChangedEvent mapping as RobListActivity.
        addSubscriberInfo(new SimpleSubscriberInfo(FriendsFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onChatMsg", BotChangedEvent.class, ThreadMode.MAIN),
        }));

        // These download handlers take DownloadEvents2 types, which are separate classes from the
        // DownloadEvents types used by the video screens, so a video download event does not reach
        // this fragment.
        addSubscriberInfo(new SimpleSubscriberInfo(GameListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDownUpdate", DownloadEvents2.DownloadUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownFin", DownloadEvents2.DownloadFinishEvent2.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownDel", DownloadEvents2.GameDownloadDelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownError", DownloadEvents2.DownloadErrorEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPlayGame", GameEvents.PlayGameEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsgBuyStudy", MessageEvents3.BuyStudyEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onUserLogin", UserEvents.InfoChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onUserLogout", UserEvents.LoginoutEvent.class, ThreadMode.MAIN),
        }));

        // Only one event type is routed to the login dialog; it receives it only while registered
        // with the bus.
        addSubscriberInfo(new SimpleSubscriberInfo(LoginDialog.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onQrcodeScanned", LoginEvents2.QrcodeScannedEvent.class, ThreadMode.MAIN),
        }));

        // Two grade-related event types, each with its own handler method.
        addSubscriberInfo(new SimpleSubscriberInfo(RecFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGradeChanged", GradeEvents.GradeChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPersonalSettingChanged", GradeEvents.PersonalSettingChangedEvent.class, ThreadMode.MAIN),
        }));

        // Mirrors SelectedFragment2's history handlers.
        addSubscriberInfo(new SimpleSubscriberInfo(SelectedFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAddHis", HistoryEvents.HistoryAddedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDelHis", HistoryEvents.HistoryDeletedEvent.class, ThreadMode.MAIN),
        }));

        // Only the BuyStudyEvent handler; GameServerActivity, GameListFragment and
        // GameDownloadActivity take the same event.
        addSubscriberInfo(new SimpleSubscriberInfo(GameDetailActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsgBuyStudy", MessageEvents3.BuyStudyEvent.class, ThreadMode.MAIN),
        }));

        // Shares the SkinReadyEvent mapping with StudyHomeFrg.
        addSubscriberInfo(new SimpleSubscriberInfo(TaoFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_Skin_Ready", SkinEvents.SkinReadyEvent.class, ThreadMode.MAIN),
        }));

        // Reacts to login info changes and logouts, the same pair UserPanelView and MineTabFrg
        // subscribe to.
        addSubscriberInfo(new SimpleSubscriberInfo(BaseBuyFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_InfoChanged", UserEvents.InfoChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsg_Loginout", UserEvents.LoginoutEvent.class, ThreadMode.MAIN),
        }));

        // UserEvents.GradeConfigEvent here and the bare GradeConfigEvent in MainActivity's entry
        // name the same class, because of the nested-type import at the top.
        addSubscriberInfo(new SimpleSubscriberInfo(ParentControlActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsgGradeConfig", UserEvents.GradeConfigEvent.class, ThreadMode.MAIN),
        }));

        // One grade-change handler with a different method name from RecFragment's, since names
        // are per class.
        addSubscriberInfo(new SimpleSubscriberInfo(DuoHomeListViewFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_GradeChanged", GradeEvents.GradeChangedEvent.class, ThreadMode.MAIN),
        }));

        // Shares DownloadPackageUpdateEvent with AudioHomeFrg.
        addSubscriberInfo(new SimpleSubscriberInfo(UserSongRankFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_Download_Update", DownloadPackageEvents.DownloadPackageUpdateEvent.class, ThreadMode.MAIN),
        }));

        // A subset of VideoDownCollFrg's mapping: progress and finish only, no delete handlers.
        addSubscriberInfo(new SimpleSubscriberInfo(VideoDowningFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDownUpdate", DownloadEvents.DownloadProgressEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownFin", DownloadEvents.DownloadFinishEvent.class, ThreadMode.MAIN),
        }));

        // A data-layer class rather than a screen; its network handler still runs on the main
        // thread, so blocking work in it would stall the UI.
        addSubscriberInfo(new SimpleSubscriberInfo(UserManager.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_NetworkStateChanged", MemoryEvents.NetworkStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // Eight entries with eight distinct method names, covering a fragment switch, favourites,
        // download delete and the four login-state events.
        addSubscriberInfo(new SimpleSubscriberInfo(MineTabFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_Show_Frg", MessageEvents2.ShowFragEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsg_Add_Fav", FavEvents.FavAddEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsg_Del_Fav", FavEvents.FavDelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownDel", DownloadEvents.DownDelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsg_InfoChanged", UserEvents.InfoChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsg_Online", UserEvents.OnlineEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsg_Offline", UserEvents.OfflineEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsg_Loginout", UserEvents.LoginoutEvent.class, ThreadMode.MAIN),
        }));

        // One user-video play handler.
        addSubscriberInfo(new SimpleSubscriberInfo(UserHomeFrgN.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_PlayUserVideo", UserEvents.UserVideoPlayEvent.class, ThreadMode.MAIN),
        }));

        // The single-type import makes GradeConfigEvent resolve to UserEvents.GradeConfigEvent, so
        // this activity and SettingActivity react to the same posts.
        addSubscriberInfo(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsgGradeConfig", GradeConfigEvent.class, ThreadMode.MAIN),
        }));

        // onMsgDownGame is listed for two event types, DownloadFinishEvent2 and DownloadFinishEvent.
        // Both overloads must exist in SearchResultFrgN.
        addSubscriberInfo(new SimpleSubscriberInfo(SearchResultFrgN.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsgDownGame", DownloadEvents2.DownloadFinishEvent2.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsgDownGame", DownloadEvents2.DownloadFinishEvent.class, ThreadMode.MAIN),
        }));

        // One follow-event handler.
        addSubscriberInfo(new SimpleSubscriberInfo(UserRankFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_User_Follow", UserEvents.UserFollowEvent.class, ThreadMode.MAIN),
        }));

        // onTimerMinutes is listed for three event types, so three overloads must exist, one per
        // parameter type; EventBus matches on the exact declared parameter, not on the name alone.
        addSubscriberInfo(new SimpleSubscriberInfo(VideoPlayerView.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onTimerMinutes", TimerEvents.TimerStopEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTimerMinutes", TimerEvents.TimerMinutesEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTimerMinutes", TimerEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPayVip", MessageEvents3.PayVipEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onIUserInfoChanged", UserEvents.UserInfoChangedAltEvent.class, ThreadMode.MAIN),
        }));

        // Same history pair as the other list fragments.
        addSubscriberInfo(new SimpleSubscriberInfo(VideoAlbumListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAddHis", HistoryEvents.HistoryAddedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDelHis", HistoryEvents.HistoryDeletedEvent.class, ThreadMode.MAIN),
        }));

        // The only subscriber to DloadPathChangedEvent in this index.
        addSubscriberInfo(new SimpleSubscriberInfo(MainRightMenuFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_DloadPathChanged", GradeEvents.DloadPathChangedEvent.class, ThreadMode.MAIN),
        }));

        // The only subscriber to SettingEvent in this index.
        addSubscriberInfo(new SimpleSubscriberInfo(TabletMainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsgSetting", GradeEvents.SettingEvent.class, ThreadMode.MAIN),
        }));

        // Same package-download mapping as UserSongRankFrg.
        addSubscriberInfo(new SimpleSubscriberInfo(AudioHomeFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_Download_Update", DownloadPackageEvents.DownloadPackageUpdateEvent.class, ThreadMode.MAIN),
        }));

        // Progress, finish and delete for video downloads, the same set VideoDownCollFrg uses
        // minus the deleting event.
        addSubscriberInfo(new SimpleSubscriberInfo(VideoListActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDownUpdate", DownloadEvents.DownloadProgressEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownFin", DownloadEvents.DownloadFinishEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownDel", DownloadEvents.DownDelEvent.class, ThreadMode.MAIN),
        }));

        // One info-changed handler.
        addSubscriberInfo(new SimpleSubscriberInfo(UserSongsFrgV2.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_InfoChanged", UserEvents.InfoChangedEvent.class, ThreadMode.MAIN),
        }));

        // Worked case for superclass walking: a subclass registered without its own entry gets
        // null for its own class, EventBus scans it by reflection, then moves up and finds this
        // entry for LoadableFragment.
        addSubscriberInfo(new SimpleSubscriberInfo(LoadableFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGradeChanged", GradeEvents.GradeChangedEvent.class, ThreadMode.MAIN),
        }));

        // Only LoginoutEvent is routed to onIUserInfoChanged here, so one overload with that
        // parameter type is enough.
        addSubscriberInfo(new SimpleSubscriberInfo(SettingActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onIUserInfoChanged", UserEvents.LoginoutEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsgGradeConfig", UserEvents.GradeConfigEvent.class, ThreadMode.MAIN),
        }));

        // onDownUpdateUI handles progress; delete goes to onDownDel.
        addSubscriberInfo(new SimpleSubscriberInfo(BaseMgtActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDownDel", DownloadEvents.DownDelEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownUpdateUI", DownloadEvents.DownloadProgressEvent.class, ThreadMode.MAIN),
        }));

        // The only entry taking the plain MessageEvent type.
        addSubscriberInfo(new SimpleSubscriberInfo(VideoPlayFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPayVip", MessageEvents3.PayVipEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onIUserInfoChanged", UserEvents.UserInfoChangedAltEvent.class, ThreadMode.MAIN),
        }));

        // The method name is matched character for character, including case, so the declared
        // method must be spelled Msg_OnGetPic.
        addSubscriberInfo(new SimpleSubscriberInfo(UserAddAlbumFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("Msg_OnGetPic", MessageEvents.GetPicEvent.class, ThreadMode.MAIN),
        }));

        // Same skin handler as TaoFrg.
        addSubscriberInfo(new SimpleSubscriberInfo(StudyHomeFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMsg_Skin_Ready", SkinEvents.SkinReadyEvent.class, ThreadMode.MAIN),
        }));

        // Finish events only; no progress or delete handlers.
        addSubscriberInfo(new SimpleSubscriberInfo(VideoDownFrg.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDownFin", DownloadEvents.DownloadFinishEvent.class, ThreadMode.MAIN),
        }));

        // Same DownloadEvents2 progress, finish and error handlers as GameListFragment, without
        // the delete one, plus the BuyStudyEvent handler.
        addSubscriberInfo(new SimpleSubscriberInfo(GameDownloadActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDownUpdate", DownloadEvents2.DownloadUpdateEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownFin", DownloadEvents2.DownloadFinishEvent2.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDownError", DownloadEvents2.DownloadErrorEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMsgBuyStudy", MessageEvents3.BuyStudyEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Called only from the static block, so every write happens during class initialization.
     */
    private static void addSubscriberInfo(SubscriberInfo info) {
        // put replaces any earlier entry for the same class; each class appears once above, but
        // adding a second block for an existing class would silently drop the first list.
        subscriberInfoMap.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus consults this index only when an instance has been added through its builder's
     * addIndex; the finder then caches the resolved methods per subscriber class.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-class lookup; a subclass or proxy class yields null even when its parent is
        // listed.
        SubscriberInfo info = subscriberInfoMap.get(subscriberClass);
        // A hit hands EventBus the prebuilt method list, skipping the reflective scan for this
        // class.
        if (info != null) {
            return info;
        } else {
            // A miss tells EventBus to scan this class by reflection instead, so unlisted
            // subscribers still work, only more slowly.
            return null;
        }
    }
}
