/*
 * Robolectric tests of the album list, video list, edu video list and theme screens. Each is
 * started with a VideoAlbum extra and filled from the content server. waitForTexts polls the decor
 * view until every given label shows; tap climbs from a label to its nearest clickable ancestor
 * and idles; start builds an activity with the album extra. Each test follows the intent a tap
 * starts into the next screen. A VIP episode goes through a parent check and a login popup before
 * the buy screen opens.
 */
package com.melnodex.child.games.babysong.ui.main.video.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.theme.VideoThemeActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.GameDetailActivityTest;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.games.earlyedu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** Album and video list screens fed by the content server, and a tapped video opening the player. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoListScreensTest {

    /**
     * The consent flag is set before each test builds an activity.
     */
    @Before
    public void consented() {
        PreferencesUtils.setAdmitPrivacyPolicy();
    }

    /**
     * The same depth-first search as the game list helper, returned as a View. Only shown
     * TextViews whose text matches exactly count.
     */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper, with real time for the network threads, until every text shows. */
    public static void waitForTexts(Activity activity, String... texts) {
        // The decor view is fetched once, and views added under it later are still found.
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 200; i++) {
            boolean all = true;
            // &= goes through every text even after one is missing, and all is true only when each
            // text is shown.
            for (String t : texts) all &= find(root, t) != null;
            if (all) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // After the last round, each missing label fails with its own message.
        for (String t : texts) assertNotNull("not shown: " + t, find(root, t));
    }

    static void tap(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The album travels as the videoAlbum extra, and the activity goes through its full setup
     * lifecycle.
     */
    static <T extends Activity> T start(Class<T> cls, VideoAlbum album) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("videoAlbum", album);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Only id and name are set; every other field keeps its default.
     */
    static VideoAlbum album(int id, String name) {
        VideoAlbum album = new VideoAlbum();
        album.id = id;
        album.name = name;
        return album;
    }

    @Test
    public void albumScreenOpensVideosAndTappedVideoPlays() {
        AlbumListActivity albums = start(AlbumListActivity.class, album(1999, "动画"));
        waitForTexts(albums, "小恐龙历险记", "小兔子乖乖");
        tap(albums, "小恐龙历险记");
        Intent toVideos = shadowOf(albums).getNextStartedActivity();
        assertEquals(NewVideoListActivity.class.getName(), toVideos.getComponent().getClassName());
        // The tapped album, 503, goes to the video list, and its sibling albums travel as JSON in
        // tabAlbums, so 504 appears there.
        assertEquals(503, ((VideoAlbum) toVideos.getSerializableExtra("videoAlbum")).id);
        assertTrue(toVideos.getStringExtra("tabAlbums").contains("\"id\":504"));

        // The captured intent is passed in, so the list screen also receives the tab albums.
        NewVideoListActivity videos = Robolectric.buildActivity(NewVideoListActivity.class, toVideos).setup().get();
        // The header shows the episode count and the play count next to the two episodes.
        waitForTexts(videos, "共2集", "9500次播放", "恐龙蛋孵出来了", "恐龙去旅行");
        tap(videos, "恐龙去旅行");
        Intent toPlay = shadowOf(videos).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), toPlay.getComponent().getClassName());
        // The media manager's current bean is already the tapped episode before the player
        // activity is built.
        assertEquals("恐龙去旅行", MediaManager.getInstance().getCurrentBean().name);

        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, toPlay).setup().get();
        waitForTexts(play, "恐龙去旅行");
    }

    @Test
    public void vipVideoNeedsParentThenSignInElseOpensBuyVip() {
        // Album 504 holds an episode that needs VIP.
        NewVideoListActivity videos = start(NewVideoListActivity.class, album(504, "小兔子乖乖"));
        waitForTexts(videos, "小兔子开门");
        tap(videos, "小兔子开门");
        PopupWindow check = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(check != null && check.isShowing());
        // A wrong answer starts nothing.
        GameDetailActivityTest.answer(check, false);
        assertNull(shadowOf(videos).getNextStartedActivity());

        GameDetailActivityTest.answer(check, true);
        PopupWindow login = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A right answer brings up a separate login popup in place of the check.
        assertTrue(login != check && login.isShowing());
        // Agreement is ticked first, and then the login button is pressed.
        login.getContentView().findViewById(R.id.iv_agree).performClick();
        login.getContentView().findViewById(R.id.wx_login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once login is done, the buy page opens in ContainerActivity with origin video_list and
        // frmrid 504, and no further launch follows it.
        Intent next = shadowOf(videos).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("video_list", next.getStringExtra("frm"));
        assertEquals(504, next.getIntExtra("frmrid", 0));
        assertNull(shadowOf(videos).getNextStartedActivity());
    }

    @Test
    public void themePageHasVideoAndAlbumTabs() {
        VideoAlbum theme = album(1999, "动画");
        theme.cid = 10000048;
        VideoThemeActivity activity = start(VideoThemeActivity.class, theme);
        waitForTexts(activity, "视频", "合集");
        // Both tab labels must exist first. Each tab is then tapped before its own list is
        // awaited.
        tap(activity, "视频");
        waitForTexts(activity, "两只老虎", "小星星");
        tap(activity, "合集");
        waitForTexts(activity, "小恐龙历险记", "小兔子乖乖");
    }

    @Test
    public void eduVideoListNumbersItemsAndPlaysTheTappedOne() {
        VideoListActivity activity = start(VideoListActivity.class, album(501, "儿歌精选"));
        // Items are numbered from 1 in list order and shown as "n." followed by the name.
        waitForTexts(activity, "1.两只老虎", "2.小星星", "3.数字歌");
        tap(activity, "2.小星星");
        Intent toPlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), toPlay.getComponent().getClassName());
        assertEquals("小星星", MediaManager.getInstance().getCurrentBean().name);
        // The edu list shows no tag label.
        assertFalse(find(activity.getWindow().getDecorView(), "标签") != null);
    }

    @Test
    public void searchMoreAlbumsListsTheKeywordsAlbums() {
        // Search mode is driven by the isSearched and keys extras instead of a VideoAlbum extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class)
                .putExtra("isSearched", true).putExtra("keys", "恐龙");
        AlbumListActivity activity = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        waitForTexts(activity, "恐龙", "小恐龙历险记");
        // Only albums matching the keyword are listed, and the keyword itself is shown as well.
        assertNull(find(activity.getWindow().getDecorView(), "小兔子乖乖"));
    }
}
