/*
 * Opens UserHomeActivityV2 for uid 10003, with the user's display name passed as an intent extra,
 * and waits for the profile text to show. It then clicks the fans-list button and waits for two
 * fan names. The polling comes from SearchResultFrgNTest.waitFor, because both the profile and the
 * fans list arrive over the network and need real time as well as looper time.
 */
package com.melnodex.child.story.ui.frg.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melnodex.child.story.ui.activity.user.UserHomeActivityV2;
import com.melnodex.child.story.ui.frg.SearchResultFrgNTest;
import com.melnodex.games.earlyedu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Another user's home page and its fans list, from the content-server stand-in's users. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserSongsFrgV2Test {

    @Test
    public void userHomeShowsProfileAndOpensFansList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivityV2.class);
        // The uid goes in as a long literal, so the extra is stored with type long.
        intent.putExtra("uid", 10003L);
        intent.putExtra("name", "小星老师");
        // setup() runs the whole lifecycle at once, so the profile request is already under way
        // before the wait starts.
        UserHomeActivityV2 page = Robolectric.buildActivity(UserHomeActivityV2.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        SearchResultFrgNTest.waitFor(root, "每天一首新儿歌");

        page.findViewById(R.id.tv_fans_list_btn).performClick();
        // Runs the click's fragment or view change before waiting on the fans list's network load.
        shadowOf(Looper.getMainLooper()).idle();
        SearchResultFrgNTest.waitFor(root, "朵朵妈妈");
        SearchResultFrgNTest.waitFor(root, "乐乐爸爸");
    }
}
