/*
 * Runs MainActivity with MenuFragment added into app_child_layout through FragmentNavigator, and
 * finds the visible page by asking the fragment manager what fills that container. The first test
 * checks the download-folder text, the preference keys the two checkboxes write, the pages two
 * rows open, the rate row's market link and the two-button clear-cache confirmation. The second
 * test uses the episode picker to set and then clear PlaybackController's stop count. Both end by
 * destroying the activity, and the second also resets the shared stop count and
 * AppConfig.SLEEP_MODE.
 */
package com.melnodex.child.story.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.ui.frg.DuoWebViewFrg;
import com.melnodex.child.story.ui.frg.MenuFragment;
import com.melnodex.child.story.ui.frg.MenuSetsSetFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.AppConfig;
import com.melnodex.games.earlyedu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The settings menu over the main screen: rows open their pages, checkboxes persist, cache is cleared on confirm, the episode picker arms the stop count. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MenuControllerTest {

    private static void idle() {
        // Advances the paused main looper by 200 ms so that posted fragment transactions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static Fragment top(MainActivity activity) {
        // Returns whatever fragment currently fills app_child_layout, which is the top page there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
    }

    @Test
    public void menuRowsOpenPagesPersistChecksAndClearTheCache() throws Exception {
        PreferencesUtils.setAdmitPrivacyPolicy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        FragmentNavigator.addFragment(activity, R.id.app_child_layout, new MenuFragment());
        idle();
        Fragment menu = top(activity);
        assertTrue(menu instanceof MenuFragment);
        assertEquals("/mnt/sdcard", ((TextView) menu.getView().findViewById(R.id.menu_download_dir)).getText().toString());

        CheckBox earphone = menu.getView().findViewById(R.id.menu_earphone_pull_check);
        assertTrue(earphone.isChecked());
        earphone.performClick();
        // The read's default is true, so false here can only come from the click writing the key.
        assertFalse(Prefs.getBoolean("sp_headphone_pause", true));
        menu.getView().findViewById(R.id.menu_delete_download_check).performClick();
        // Here the default is false, so true proves that the second checkbox wrote its key.
        assertTrue(Prefs.getBoolean("sp_del_download_with_file", false));

        // (about and the sleep-time row: MenuFragmentTest)
        Class<?>[] pages = {MenuSetsSetFragment.class, DuoWebViewFrg.class};
        int[] rows = {R.id.menu_sleep_sets_set, R.id.menu_private_policy};
        // pages and rows are parallel arrays: row i must open a fragment of class pages[i], which
        // is popped again so the next row is clicked on the menu.
        for (int i = 0; i < rows.length; i++) {
            menu.getView().findViewById(rows[i]).performClick();
            idle();
            assertEquals(pages[i], top(activity).getClass());
            activity.getSupportFragmentManager().popBackStackImmediate();
            idle();
        }

        menu.getView().findViewById(R.id.menu_praise).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.melnodex.child.story", market.getDataString());

        File junk = new File(activity.getCacheDir(), "junk.bin");
        FileOutputStream out = new FileOutputStream(junk);
        // 4096 bytes are written into the cache dir so there is a file whose removal shows that
        // the cache was cleared.
        out.write(new byte[4096]);
        out.close();
        menu.getView().findViewById(R.id.menu_clear_cache).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您确定要清除缓存吗？", shadowOf(confirm).getMessage().toString());
        // The negative button must leave the file in place; only the positive one deletes it.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(junk.exists());
        menu.getView().findViewById(R.id.menu_clear_cache).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(junk.exists());
        // The toast text is also the failure message, and only its start is compared.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已清除缓存"));
        // Destroying the activity must reset the static VIEW_MENU_SHOWED flag.
        controller.pause().stop().destroy();
        assertFalse(AppConfig.VIEW_MENU_SHOWED);
    }

    @Test
    public void episodePickerArmsTheStopCount() {
        PreferencesUtils.setAdmitPrivacyPolicy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        FragmentNavigator.addFragment(activity, R.id.app_child_layout, new MenuFragment());
        idle();
        Fragment menu = top(activity);
        try {
            menu.getView().findViewById(R.id.menu_sleep_sets_set).performClick();
            idle();
            // Picks two episodes; the count is checked after the picker is left with its back
            // button.
            top(activity).getView().findViewById(R.id.menu_sets_2).performClick();
            top(activity).getView().findViewById(R.id.menu_sets_back_btn).performClick();
            idle();
            assertTrue(top(activity) instanceof MenuFragment);
            assertEquals("2集后退出", ShadowToast.getTextOfLatestToast());
            assertEquals(2, PlaybackController.getInstance().getStopCount());

            // menu still refers to the same MenuFragment, which is back on top.
            menu.getView().findViewById(R.id.menu_sleep_sets_set).performClick();
            idle();
            top(activity).getView().findViewById(R.id.menu_sets_none).performClick();
            top(activity).getView().findViewById(R.id.menu_sets_back_btn).performClick();
            idle();
            assertEquals(0, PlaybackController.getInstance().getStopCount());
        } finally {
            // The stop count and SLEEP_MODE are shared state, so they are reset even if an
            // assertion failed.
            PlaybackController.getInstance().clearStopCount();
            AppConfig.SLEEP_MODE = 0;
            controller.pause().stop().destroy();
        }
    }
}
