package com.melnodex.child.story.ui.activity.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnodex.child.games.babysong.ui.main.video.album.VideoListScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Another user's home page, opened from a user panel with uid and name, shows that user's profile from the server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserHomeActivityV2Test {

    @Test
    public void showsTheUsersProfileAndCounts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivityV2.class)
                .putExtra("uid", 10003L).putExtra("name", "小星老师");
        UserHomeActivityV2 home = Robolectric.buildActivity(UserHomeActivityV2.class, intent).setup().get();
        VideoListScreensTest.waitForTexts(home, "小星老师", "多多号: 10003", "每天一首新儿歌", "2 粉丝", "1 关注");
    }
}
