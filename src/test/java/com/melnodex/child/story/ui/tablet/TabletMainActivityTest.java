/*
 * Tests TabletMainActivity: module switching through the navigator's DuoTag tabs, and the back
 * key's quit popup. It also covers playback from the song tab and from the playlist popup, the
 * play bar's more, clear-cache and about popups, DeletePopup, and the mine page's side menu. idle
 * advances the paused looper 500 ms; tags collects the tabs in layout order; shownModule returns
 * the tag of the single visible module. The playback tests bind a PlayService to PlayerController2
 * and call stop in a finally block, so the next test does not inherit playback or a static
 * activity.
 */
package com.melnodex.child.story.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.ui.main.game.GameListFragmentTest;
import com.melnodex.child.story.base.db.DbManager;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.MediaEvents;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayServiceTest;
import com.melnodex.child.story.media.PlayerState;
import com.melnodex.child.story.ui.activity.GameDetailActivityTest;
import com.melnodex.child.story.ui.controller.PlayerController2;
import com.melnodex.child.story.ui.frg.MenuFragment;
import com.melnodex.child.story.ui.tablet.navigation.DuoTag;
import com.melnodex.child.story.ui.tablet.popup.AboutPopup;
import com.melnodex.child.story.ui.tablet.popup.ClearCachePopup;
import com.melnodex.child.story.ui.tablet.popup.DeletePopup;
import com.melnodex.child.story.ui.tablet.popup.MorePopup;
import com.melnodex.child.story.ui.tablet.popup.PlaylistPopup;
import com.melnodex.child.story.ui.tablet.popup.QuitPopup;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.games.earlyedu.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tablet home: navigator tabs switch modules and their pages load, the play bar opens its popups, back asks to quit. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TabletMainActivityTest {

    private static void idle() {
        // Advances 500 ms of looper clock, not just the tasks due now, so delayed posts such as
        // page loads and popup animations also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static List<DuoTag> tags(View v, List<DuoTag> out) {
        // Only DuoTags whose direct parent is the tab container count, so other DuoTags inside the
        // navigator are left out.
        if (v instanceof DuoTag && v.getParent() != null && ((View) v.getParent()).getId() == R.id.navigator_tab_container) {
            out.add((DuoTag) v);
        }
        if (v instanceof ViewGroup) {
            // Depth-first, children in index order, so the list follows the layout and tests can
            // pick a tab by index.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tags(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static String shownModule(TabletMainActivity activity) {
        String shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Looks at fragments in R.id.container only, and asserts that no more than one of them
            // is unhidden; returns null if none is.
            if (f.getId() == R.id.container && !f.isHidden()) {
                assertEquals("one module shows at a time", null, shown);
                shown = f.getTag();
            }
        }
        return shown;
    }

    /** PlayService, bound to the player controller as on a device. */
    private static PlayService boundService() {
        Application app = RuntimeEnvironment.getApplication();
        // Only create() is run on the service; the binder from onBind is handed to the controller
        // as a connected service would hand it.
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        // The component name is null because the controller only uses the binder here.
        PlayerController2.getInstance(app).onServiceConnected(null, service.onBind(new Intent()));
        return service;
    }

    private static void stop(PlayService service) {
        // Stops playback through the service's own broadcast action, then waits 200 for it to
        // settle.
        service.sendBroadcast(new Intent("melnodex.child.story.stop"));
        PlayServiceTest.idle(200);
        // Clears the activity kept in PlayerState so the next test's activity does not find a
        // finished one.
        PlayerState.mActivity = null;
    }

    @Test
    public void navigatorTabsSwitchModulesAndBackAsksToQuit() {
        TabletMainActivity activity = Robolectric.buildActivity(TabletMainActivity.class).setup().get();
        idle();
        // The activity starts on the "cartoon" module.
        assertEquals("cartoon", shownModule(activity));

        View root = activity.getWindow().getDecorView();
        // Waits until the cartoon module's content has loaded before the tabs are clicked.
        GameListFragmentTest.waitFor(root, "小恐龙");

        List<DuoTag> tabs = tags(activity.findViewById(R.id.navigator), new ArrayList<DuoTag>());
        assertEquals(5, tabs.size());
        // order[i] is the tab index clicked and names[i] the module expected: tab 1 is song, 2
        // story, 3 mine, 4 search and 0 cartoon.
        String[] names = {"song", "story", "mine", "search", "cartoon"};
        int[] order = {1, 2, 3, 4, 0};
        for (int i = 0; i < order.length; i++) {
            tabs.get(order[i]).performClick();
            idle();
            assertEquals(names[i], shownModule(activity));
            // After the first switch, the child fragment tagged "module" inside the cartoon page
            // must report a false user-visible hint.
            if (i == 0) {
                GameListFragmentTest.waitFor(root, "经典儿歌");
                Fragment left = activity.getSupportFragmentManager().findFragmentByTag("cartoon");
                assertFalse("the page left is told it is hidden",
                        left.getChildFragmentManager().findFragmentByTag("module").getUserVisibleHint());
            }
        }

        // onKeyDown returns true, which means the back key was consumed to show the quit popup
        // instead of closing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        QuitPopup quit = QuitPopup.getInstance(activity);
        assertTrue(quit.isShowing());
        TextView stay = quit.getContentView().findViewById(R.id.btn_cancel);
        assertEquals("再玩玩", stay.getText().toString());
        // "再玩玩" closes the popup and leaves the activity running.
        stay.performClick();
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back press reuses the same QuitPopup instance; its ok button finishes the
        // activity.
        quit.getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue("退出 ends the screen", activity.isFinishing());
    }

    /** Song tab, an album, a track: it plays through PlayService, the bar shows it, and it is audio history. */
    @Test
    public void songAlbumTrackPlaysAndTheBarFollows() throws InterruptedException {
        PlayService service = boundService();
        // the platform player opens the file the controller downloads the track to
        ShadowMediaPlayer.setMediaInfoProvider(source -> new File(String.valueOf(
                (Object) ReflectionHelpers.getField(source, "dataSource"))).exists() ? new ShadowMediaPlayer.MediaInfo(8000, 0) : null);
        // A one-element array, because the anonymous listener can only capture an effectively
        // final variable yet must count.
        int[] errors = {0};
        PlayerController2.getInstance().addListener(new MediaEvents.MediaEventListener() {
            @Override
            public void onError(boolean isPlayList, int rid, int what, int extra) {
                errors[0]++;
            }
        });
        try {
            TabletMainActivity activity = Robolectric.buildActivity(TabletMainActivity.class).setup().get();
            idle();
            // Tab index 1 is the song module.
            tags(activity.findViewById(R.id.navigator), new ArrayList<DuoTag>()).get(1).performClick();
            View root = activity.getWindow().getDecorView();
            View album = GameListFragmentTest.waitFor(root, "经典儿歌");
            while (!(album.getParent() instanceof RecyclerView)) album = (View) album.getParent();
            album.performClick();

            View track = GameListFragmentTest.waitFor(root, "2. 小星星");
            assertEquals("共2集", ((TextView) activity.findViewById(R.id.tv_counts)).getText().toString());
            ListView list = activity.findViewById(R.id.lv_audios);
            while (track.getParent() != list) track = (View) track.getParent();
            list.performItemClick(track, list.getPositionForView(track), 0);

            TextView title = activity.findViewById(R.id.tablet_item_title);
            // Playing alone is not enough; the bar's title must also show the tapped track.
            BooleanSupplier playing = () -> PlayerController2.getInstance().isPlaying() && "小星星".contentEquals(title.getText());
            // Up to 100 rounds of a 50 ms sleep plus PlayServiceTest.idle(100), leaving time for
            // the download thread and the player's callbacks.
            for (int i = 0; i < 100 && !playing.getAsBoolean(); i++) {
                Thread.sleep(50);
                PlayServiceTest.idle(100);
            }
            assertTrue("the downloaded track plays and the bar shows it", playing.getAsBoolean());
            assertEquals("it plays at the first attempt", 0, errors[0]);
            // The newest type-2 history entry must be the tapped track, which the test expects to
            // have rid 602.
            assertEquals(602, DbManager.getInstance().getHistoryDao().getAll(2).get(0).getRid());
        } finally {
            stop(service);
        }
    }

    @Test
    public void playBarOpensMoreClearCacheAndAbout() throws Exception {
        TabletMainActivity activity = Robolectric.buildActivity(TabletMainActivity.class).setup().get();
        idle();

        // With no chapter list, the playlist button shows the "暂无播放内容" toast instead of a popup.
        PlayerState.mChapterList = null;
        activity.findViewById(R.id.tablet_play_list).performClick();
        assertEquals("暂无播放内容", ShadowToast.getTextOfLatestToast());

        // A 2,048-byte file in the cache directory, which the clear-cache popup must delete.
        File junk = new File(activity.getCacheDir(), "junk.bin");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[2048]);
        out.close();

        activity.findViewById(R.id.tablet_playctr_more).performClick();
        MorePopup more = MorePopup.getInstance(activity);
        assertTrue(more.isShowing());
        // Choosing clear closes MorePopup before ClearCachePopup opens.
        more.getContentView().findViewById(R.id.tablet_more_popup_clear).performClick();
        assertFalse(more.isShowing());
        ClearCachePopup clear = ClearCachePopup.getInstance(activity);
        assertTrue(clear.isShowing());
        clear.getContentView().findViewById(R.id.popup_layout_clear_cache_sure).performClick();
        // Lets the clearing work and its toast run before the file and the toast are checked.
        idle();
        assertFalse(clear.isShowing());
        assertFalse(junk.exists());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已清除缓存"));

        // The more popup is opened again for the about entry; the same instance is reused.
        activity.findViewById(R.id.tablet_playctr_more).performClick();
        more.getContentView().findViewById(R.id.tablet_more_popup_about).performClick();
        AboutPopup about = AboutPopup.getInstance(activity);
        assertTrue(about.isShowing());
        // Only the end of the about title is checked, after its leading text.
        assertTrue(((TextView) about.getContentView().findViewById(R.id.tablet_about_title)).getText().toString().endsWith(" 2.0.30_qq"));
        // Tapping the popup's layout dismisses it.
        about.getContentView().findViewById(R.id.popup_layout_about).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void playlistRowPlaysAndTheBarFollows() {
        PlayService service = boundService();
        CommonBean book = new CommonBean();
        book.id = 300;
        // Three chapters, rids 31 to 33; name is copied from title because the bar shows the name,
        // as in "chapter 33" below.
        CommonBean[] chapters = {PlayServiceTest.chapter(31, false), PlayServiceTest.chapter(32, false), PlayServiceTest.chapter(33, false)};
        for (CommonBean c : chapters) c.name = c.title;
        // Sets the playlist with book 300 as the parent and index 0 current, before the activity
        // is built, so the popup has rows to show.
        PlayerState.setPlayList(PlayServiceTest.list(chapters), book, 0);
        try {
            TabletMainActivity activity = Robolectric.buildActivity(TabletMainActivity.class).setup().get();
            idle();
            activity.findViewById(R.id.tablet_play_list).performClick();
            PlaylistPopup popup = PlaylistPopup.getInstance(activity);
            assertTrue(popup.isShowing());
            ListView rows = popup.getContentView().findViewById(R.id.tablet_data_view);
            assertEquals(3, rows.getAdapter().getCount());
            // Position 2 is the third chapter, rid 33; the id argument is not used to pick it.
            rows.performItemClick(null, 2, 2);

            TextView title = activity.findViewById(R.id.tablet_item_title);
            assertTrue(PlayServiceTest.waitFor(() -> PlayerController2.getInstance().isPlaying()
                    && "chapter 33".contentEquals(title.getText()), 5000));
            assertEquals(33, PlayerState.mRid);

            // The same play/pause button pauses; the wait allows up to 3000 for the controller to
            // report it.
            activity.findViewById(R.id.tablet_play_pause_btn).performClick();
            assertTrue(PlayServiceTest.waitFor(() -> !PlayerController2.getInstance().isPlaying(), 3000));
        } finally {
            stop(service);
        }
    }

    @Test
    public void deletePopupRunsItsListenerOnlyOnConfirm() {
        TabletMainActivity activity = Robolectric.buildActivity(TabletMainActivity.class).setup().get();
        final int[] confirmed = {0};
        // setListener returns the popup, so it can be chained; the counter records each time the
        // listener runs.
        DeletePopup popup = DeletePopup.getInstance(activity).setListener(() -> confirmed[0]++);
        View root = activity.findViewById(R.id.tablet_root_view);
        popup.showWithTitle(root, "删除这3首儿歌？");
        assertEquals("删除这3首儿歌？", ((TextView) popup.getContentView().findViewById(R.id.popup_layout_delete_title)).getText().toString());
        // Cancel closes the popup without running the listener.
        popup.getContentView().findViewById(R.id.popup_layout_delete_cancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(0, confirmed[0]);
        // The same instance is shown again with a new title; only the confirm button runs the
        // listener.
        popup.showWithTitle(root, "删除下载？");
        popup.getContentView().findViewById(R.id.popup_layout_delete_sure).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1, confirmed[0]);
    }

    /** The mine page's 设置 row opens the side menu: a toggle row saves, parents-only entries wait for the right answer, 退出 signs out. */
    @Test
    @Config(qualifiers = "xlarge-port")
    public void mineSettingRowOpensTheSideMenu() {
        // The xlarge-port qualifier is set on this test, giving the tablet layout that holds the
        // drawer and setting row.
        TabletMainActivity activity = Robolectric.buildActivity(TabletMainActivity.class).setup().get();
        idle();
        // Tab index 3 is the mine module.
        tags(activity.findViewById(R.id.navigator), new ArrayList<DuoTag>()).get(3).performClick();
        GameListFragmentTest.waitFor(activity.getWindow().getDecorView(), "我的收藏");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.setting_layout).performClick();
        // Up to 10 rounds of 500 ms idle, each followed by computeScroll, which moves the drawer's
        // opening animation forward.
        for (int i = 0; i < 10 && !drawer.isDrawerOpen(GravityCompat.END); i++) {
            idle();
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));

        // The stored setting is read first, so the test passes whichever value an earlier run
        // left.
        boolean wifiOnly = NetworkStateUtil.isWifiOnly();
        activity.findViewById(R.id.btn_wifi_only).performClick();
        // The row flips both the toggle button and the saved setting.
        assertEquals(!wifiOnly, ((ToggleButton) activity.findViewById(R.id.wifi_only_tbtn)).isChecked());
        assertEquals(!wifiOnly, NetworkStateUtil.isWifiOnly());

        FragmentManager fm = activity.getSupportFragmentManager();
        activity.findViewById(R.id.btn_go_setting).performClick();
        // The parents-only check is the most recently shown popup window.
        PopupWindow check = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A wrong answer leaves the child layer empty; the same popup then gets the right answer.
        GameDetailActivityTest.answer(check, false);
        assertNull("a wrong answer opens nothing", fm.findFragmentById(R.id.app_child_layout));
        GameDetailActivityTest.answer(check, true);
        idle();
        // The right answer puts a MenuFragment in app_child_layout.
        assertTrue(fm.findFragmentById(R.id.app_child_layout) instanceof MenuFragment);

        activity.findViewById(R.id.btn_feed_back).performClick();
        // Feedback is parents-only too, and is reached through the same check.
        GameDetailActivityTest.answer(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), true);
        idle();
        View feedback = fm.findFragmentByTag("FeedbackFrg").getView();
        feedback.findViewById(R.id.tv_btn_submit).performClick();
        // Submitting empty content only shows the "请输入反馈内容" toast.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_fb_content)).setText("故事太少了");
        feedback.findViewById(R.id.tv_btn_submit).performClick();
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // A sent feedback is also logged as a MobclickAgent event that carries the text.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.startsWith("event feedback ") && l.msg.contains("故事太少了")));

        // A WeChat user is logged in, and the test waits up to 5000 for isLogin before "退出" is
        // tapped.
        UserManager.getInstance().loginWithUser(new DuoUser(7002, "openid-7002", "", "wx", SHARE_MEDIA.WEIXIN), null);
        assertTrue(PlayServiceTest.waitFor(() -> UserManager.getInstance().isLogin(), 5000));
        activity.findViewById(R.id.btn_app_exit).performClick();
        // "退出" signs the user out.
        assertFalse(UserManager.getInstance().isLogin());
    }
}
