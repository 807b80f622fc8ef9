/*
 * Robolectric test that mounts the audio album fragment into the main activity's fragment
 * container, waits for the album grid to load, taps one album cell and checks that the container
 * now holds that album's page, carrying the album id as its "id" argument.
 */
package com.melnodex.child.games.babysong.ui.main.audio;

import static com.melnodex.child.games.babysong.ui.main.game.GameListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The audio album page (no tab opens it now): root 46's albums in a grid; a tap opens the album's page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AudioAlbumFragmentTest {

    @Test
    public void showsTheStoryAlbumsAndOpensOne() {
        PreferencesUtils.setAdmitPrivacyPolicy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioAlbumFragment frg = AudioAlbumFragment.newInstance();
        // commitNow attaches the fragment at once, so its view exists before the visibility hint
        // and the waits below.
        main.getSupportFragmentManager().beginTransaction().add(R.id.app_frg_layout, frg).commitNow();
        // The fragment is added directly rather than through a pager, so it is told by hand that
        // it is the visible page.
        frg.setUserVisibleHint(true);

        // waitFor pumps the paused main looper and sleeps in real time, so data loaded on
        // background threads can reach the grid before the labels are searched.
        waitFor(frg.getView(), "经典儿歌");
        View cell = waitFor(frg.getView(), "睡前故事");
        while (!(cell.getParent() instanceof RecyclerView)) cell = (View) cell.getParent();
        // The label is climbed up to the RecyclerView's direct child, which is the item view that
        // takes the click, and that view is clicked.
        cell.performClick();
        // Idling runs the fragment transaction that the click posted, before the container is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.app_frg_layout);
        assertTrue(String.valueOf(top), top instanceof AudioHomeToVideoFrgN);
        // The tapped album's id, 601, reaches the new page as its "id" argument.
        assertEquals(601, top.getArguments().getInt("id"));
    }
}
