/*
 * Checks that tapping the "我的收藏" row of the mine page opens that entry's own page. Consent is
 * stored first, then MainActivity is built and a MineTabFrg is added to its fragment layer through
 * FragmentNavigator. The test finds the row by the CommonBean title behind it and clicks that
 * position. It then looks in the child layer for the new page's title, an opaque background and no
 * "我的下载" page. The host field holds the built activity so the @After step can finish it.
 */
package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.games.earlyedu.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The "mine" page: a tapped entry opens that entry's own list page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MineTabFrgTest {
    /** FragmentNavigator remembers its last host: the page's activity is closed after each test. */
    private android.app.Activity host;

    @After
    public void closeHost() {
        // Stays null when a test fails before the activity is built, so nothing is finished then.
        if (host != null) host.finish();
    }


    @Before
    public void consented() {
        // Runs before each test, so MainActivity is always created with the privacy consent
        // already recorded.
        PreferencesUtils.setAdmitPrivacyPolicy();
    }

    @Test
    public void favouritesEntryOpensTheFavouritesPage() {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity main = (MainActivity) host;
        FragmentNavigator.addFragment(main, R.id.app_frg_layout, new MineTabFrg());
        // In paused looper mode the add transaction and the list filling wait in the queue, so the
        // looper must be drained before rows can be read.
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.ListView list = main.findViewById(R.id.chapter_lv);
        int favourites = -1;
        // Scans every row and keeps the last position whose bean title matches; -1 remains if none
        // does.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CommonBean && "我的收藏".equals(((CommonBean) item).title)) favourites = i;
        }
        // ListView dispatches by position, so no row view is needed; 0 is passed as the row id.
        list.performItemClick(null, favourites, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup child = main.findViewById(R.id.app_child_layout);
        assertNotNull("the tapped entry's page opens", SearchResultFrgNTest.find(child, "我的收藏"));
        // The last child of the child layer is the page just pushed; a non-null background means
        // it paints over the mine page below it.
        assertNotNull("it covers the page under it", child.getChildAt(child.getChildCount() - 1).getBackground());
        // Only the tapped entry's page opens; the downloads entry's page is not pushed alongside
        // it.
        assertNull(SearchResultFrgNTest.find(child, "我的下载"));
    }
}
