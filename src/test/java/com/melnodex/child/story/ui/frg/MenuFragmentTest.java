/*
 * Adds MenuFragment into MainActivity's app_frg_layout, opens the about page and checks it in
 * app_child_layout. It then opens the sleep-time page, picks 20 minutes and pops back, after which
 * PlaybackController's sleep minutes must read 20.
 */
package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.ui.controller.PlaybackController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.games.earlyedu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The settings menu over the main screen: the about page, and a sleep time picked and applied on leaving. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MenuFragmentTest {
    /** FragmentNavigator remembers its last host: the page's activity is closed after each test. */
    private android.app.Activity host;

    @After
    public void closeHost() {
        if (host != null) host.finish();
    }


    @Test
    public void menuOpensAboutAndSetsSleepTime() {
        PreferencesUtils.setAdmitPrivacyPolicy();
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity main = (MainActivity) host;
        // The menu goes into app_frg_layout, while the pages it opens appear in app_child_layout,
        // which is where the checks look.
        FragmentNavigator.addFragment(main, R.id.app_frg_layout, new MenuFragment());
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.menu_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // child is looked up once and reused, because the same container later holds the
        // sleep-time page.
        View child = main.findViewById(R.id.app_child_layout);
        assertNotNull(SearchResultFrgNTest.find(child, "关于"));
        assertTrue(child.findViewById(R.id.custom_about).isShown());
        // Popping returns to the menu so its sleep-time row can be clicked next.
        main.getSupportFragmentManager().popBackStackImmediate();

        main.findViewById(R.id.menu_sleep_time_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        child.findViewById(R.id.menu_sleep_20min).performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();

        // The 20 minutes picked on the page must reach the shared PlaybackController singleton.
        assertEquals(20, PlaybackController.getInstance().getSleepMinutes());
    }
}
