/*
 * Opens UserHomeActivityV2 with a uid and a name in the intent and waits for the profile texts to
 * appear, both on first setup and after the activity is recreated. The second test also counts
 * fragments in the list container, so that recreation cannot leave two pages.
 */
package com.melnodex.child.story.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melnodex.child.games.babysong.ui.main.video.album.VideoListScreensTest;
import com.melnodex.games.earlyedu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** Another user's home page, opened from a user panel with uid and name, shows that user's profile from the server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserHomeActivityV2Test {

    private static ActivityController<UserHomeActivityV2> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivityV2.class)
                .putExtra("uid", 10003L).putExtra("name", "小星老师");
        return Robolectric.buildActivity(UserHomeActivityV2.class, intent).setup();
    }

    @Test
    public void showsTheUsersProfileAndCounts() {
        // Expects the name from the intent, the uid line built from 10003, an intro, and the
        // follower and following counts.
        VideoListScreensTest.waitForTexts(open().get(), "小星老师", "多多号: 10003", "每天一首新儿歌", "2 粉丝", "1 关注");
    }

    @Test
    public void aRecreatedPageHoldsOnlyTheUsersPage() {
        ActivityController<UserHomeActivityV2> controller = open();
        VideoListScreensTest.waitForTexts(controller.get(), "多多号: 10003", "每天一首新儿歌");
        // recreate() restores the saved fragments and runs onCreate again, which is where a second
        // page could be added.
        UserHomeActivityV2 home = controller.recreate().get();
        VideoListScreensTest.waitForTexts(home, "多多号: 10003");
        // Fragments are counted by container id, and exactly one may sit in list_frag_layout.
        int pages = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.list_frag_layout) pages++;
        }
        assertEquals(1, pages);
    }
}
