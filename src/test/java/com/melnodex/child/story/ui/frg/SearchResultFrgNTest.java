/*
 * Drives the search page opened from MainActivity's search button. openSearch clears
 * ThrottleUtils' static lastRun map, stores consent, builds MainActivity and clicks the search
 * icon. It returns the fragment layer that holds the page. waitFor is the shared polling helper:
 * it mixes real sleeps, which let network threads deliver, with main-looper time, which runs their
 * callbacks, until a text appears. The static controller lets closeMain finish and destroy the
 * activity after each test, and also in the middle of a test before searching is opened again.
 */
package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;


import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.games.earlyedu.R;

import com.melnodex.child.story.ui.util.ThrottleUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** The search page opened from the main screen, against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchResultFrgNTest {

    /**
     * Text lookup over a view tree, reused from VideoListScreensTest; the download and user tests
     * in other packages call it through this class.
     */
    public static View find(View v, String text) {
        return com.melnodex.child.games.babysong.ui.main.video.album.VideoListScreensTest.find(v, text);
    }

    /** Runs the main looper, with real time for the network threads, until the text shows. */
    public static View waitFor(View root, String text) {
        // At most 150 rounds, each a 50 ms real sleep plus 100 ms of looper clock: about 7.5 s of
        // wall time and 15 s of simulated time before the assertion below gives up.
        for (int i = 0; i < 150 && find(root, text) == null; i++) {
            try {
                // A real sleep is needed because the paused looper does not wait for background
                // threads; their results only arrive in real time.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on polling rather than aborting the wait.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View v = find(root, text);
        // Fails with the missing text in the message instead of handing a null to the caller.
        assertNotNull("not shown: " + text, v);
        return v;
    }

    /** The search page as the main screen's search button opens it. */
    private static ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // The activity is finished before the controller destroys it. This method also runs
        // mid-test in searchedKeywordIsAHistoryChipWhenSearchOpensAgain, and the @After call then
        // closes the second controller that openSearch stored.
        main.get().finish();
        main.destroy();
    }

    static View openSearch() throws Exception {
        // lastRun is private and static, so reflection is the only way in; emptying it stops
        // entries recorded by an earlier test from carrying over into this test's clicks.
        Field throttle = ThrottleUtils.class.getDeclaredField("lastRun");
        throttle.setAccessible(true);
        ((Map<?, ?>) throttle.get(null)).clear();
        PreferencesUtils.setAdmitPrivacyPolicy();
        // setup() runs create, start and resume, so the search icon exists when it is clicked
        // below.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The click puts the search fragment into app_frg_layout; that layer is returned as the
        // root for every later lookup.
        activity.findViewById(R.id.iv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.app_frg_layout);
    }

    @Test
    public void hotKeyTapSearchesAndShowsSections() throws Exception {
        View root = openSearch();
        // Holds the hot-key view itself, because once results show it can no longer be found by
        // text but its visibility can still be checked.
        View hotKey = waitFor(root, "小兔子乖乖");
        // Tapping a hot key starts a search for that word.
        waitFor(root, "两只老虎").performClick();

        // "视频" appears as a results section once the search answer has been bound.
        waitFor(root, "视频");
        assertNull("hot keys hidden while results show", find(root, "小兔子乖乖"));
        View video = find(root, "两只老虎");
        // Looks for a download button only in the row that holds the video title, not in the whole
        // page.
        assertNull("a video row plays on any tap and has no download button", ((View) video.getParent()).findViewById(R.id.download_btn));
        // The view still exists but an ancestor is hidden, so isShown is false.
        assertTrue(!hotKey.isShown());
        // The results list's parent has a background, so it draws over the main screen behind it.
        assertNotNull("the results cover the main screen", ((View) root.findViewById(R.id.rv_result).getParent()).getBackground());

        // The first back press leaves the results and shows the hot keys again.
        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("back returns to the hot keys", hotKey.isShown());
        // The second back press removes the search fragment itself, leaving app_frg_layout empty.
        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.get().getSupportFragmentManager().findFragmentById(R.id.app_frg_layout));
    }

    @Test
    public void searchedKeywordIsAHistoryChipWhenSearchOpensAgain() throws Exception {
        View root = openSearch();
        waitFor(root, "恐龙").performClick();
        waitFor(root, "恐龙蛋孵出来了");
        // The activity is closed between the two searches, so the chip seen next can only come
        // from history that outlived it.
        closeMain();

        root = openSearch();
        // The lookup is limited to rv_his, so the history chip is tapped rather than a hot key
        // that shows the same word.
        waitFor(root.findViewById(R.id.rv_his), "恐龙").performClick();
        waitFor(root, "恐龙蛋孵出来了");
    }

    @Test
    public void keywordWithoutHitsShowsTheEmptyView() throws Exception {
        View root = openSearch();
        waitFor(root, "小兔子乖乖");
        // The fragment is fetched so a keyword can be searched directly, with no hot key or chip
        // carrying it.
        SearchResultFrgN search = (SearchResultFrgN) ((MainActivity) root.getContext()).getSupportFragmentManager()
                .findFragmentById(R.id.app_frg_layout);
        search.search("没有这个词", 0);
        View empty = root.findViewById(R.id.view_search_empty);
        // The empty view has no text to wait for, so its visibility is polled: up to 100 rounds of
        // 50 ms sleep plus 100 ms of looper time.
        for (int i = 0; i < 100 && empty.getVisibility() != View.VISIBLE; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(empty.isShown());
        // The hot keys are hidden while the empty view shows.
        assertNull(find(root, "小兔子乖乖"));
    }
}
