/*
 * Runs the main activity under Robolectric with a paused looper, after the privacy consent flag is
 * set. The first test taps each tab by its label and waits for the texts each page shows. The
 * second test counts pay observers that also implement GameSelectListener, and expects destroying
 * the activity to remove exactly one. It then expects a new activity to reopen on the last chosen
 * page, and to finish only on the second back press. Tabs are found by text and clicked through
 * their nearest clickable ancestor.
 */
package com.melnodex.child.games.babysong.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.melnodex.child.games.babysong.ui.main.video.album.VideoListScreensTest.find;
import static com.melnodex.child.games.babysong.ui.main.video.album.VideoListScreensTest.waitForTexts;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import listener.GameSelectListener;

/** The main screen: each of the five tabs shows what the content server's catalogue holds for it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {

    @Before
    public void consented() {
        // Set before each test so the main screen opens without stopping at the privacy consent
        // step.
        PreferencesUtils.setAdmitPrivacyPolicy();
    }

    private static void tapTab(MainActivity activity, String name) {
        // The label view itself may not be clickable, so the loop climbs parent by parent to the
        // first view that is.
        View tab = find(activity.findViewById(R.id.main_tab_panel), name);
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
    }

    /** The main screens' pay listeners now attached. */
    private static int payListeners() {
        // An array holds the count because the anonymous observer can change an element but not a
        // captured local.
        int[] count = {0};
        MessageCenter.getInstance().notifyObservers(MessageKeys.OBSERVER_PAY, new MessageCenter.MessageObserver<Object>() {
            @Override
            public void call() {
                // Counts only observers under OBSERVER_PAY that also implement GameSelectListener.
                if (observer instanceof GameSelectListener) count[0]++;
            }
        });
        return count[0];
    }

    @Test
    public void eachTabShowsItsCatalogueItems() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_main);
        // The pager starts on page 1, not on the first tab.
        assertEquals(1, pager.getCurrentItem());
        waitForTexts(activity, "推荐", "学堂", "儿歌精选", "英语启蒙");

        // The tab labels map to pages 0, 2, 3 and 4 in the order the asserts check them.
        tapTab(activity, "好朋友");
        assertEquals(0, pager.getCurrentItem());
        waitForTexts(activity, "恐龙朵朵", "兔子乐乐", "数学老师");

        tapTab(activity, "乐玩");
        assertEquals(2, pager.getCurrentItem());
        waitForTexts(activity, "数学乐园", "数苹果", "恐龙拼图");

        tapTab(activity, "明星");
        assertEquals(3, pager.getCurrentItem());
        waitForTexts(activity, "小恐龙", "小兔子");

        tapTab(activity, "我的");
        assertEquals(4, pager.getCurrentItem());
        waitForTexts(activity, "点击登录", "播放历史", "我的下载", "设置", "家长控制");
    }

    @Test
    public void pageIsRememberedAndBackTwiceExits() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        tapTab(first.get(), "乐玩");
        // Counted after the page 2 tab is shown, so the destroy below must remove exactly one such
        // listener.
        int attached = payListeners();
        first.pause().stop().destroy();
        assertEquals(attached - 1, payListeners());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page chosen before destroy, 2, is restored in a new activity.
        assertEquals(2, ((ViewPager) again.findViewById(R.id.vp_main)).getCurrentItem());
        again.onBackPressed();
        // The first back press must not finish the activity; only the second does.
        assertTrue(!again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
