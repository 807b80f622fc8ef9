/*
 * Plays two episodes of one album from the video list, opens the player, then checks the history
 * table, the Me tab's play-history list and a replay started from HistoryActivity. The main looper
 * is paused, so each step idles it or waits on texts before checking. DbManager's static instance
 * is cleared before each test, and MediaManager's just before the replay, so no object held from
 * earlier steps stays in either field. Views are found by their visible text with helpers shared
 * from the video list and download tests.
 */
package com.melnodex.child.story.media.mgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.NewVideoListActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.frg.down.DownloadListsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;

import static com.melnodex.child.games.babysong.ui.main.video.album.VideoListScreensTest.find;
import static com.melnodex.child.games.babysong.ui.main.video.album.VideoListScreensTest.waitForTexts;

/**
 * A video played from a list lands in the play history, once per album, also once the player has it; the Me tab
 * lists it and the history row replays the album from the episode last watched.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MediaManagerHistoryTest {

    @Before
    public void freshDatabase() throws Exception {
        PreferencesUtils.setAdmitPrivacyPolicy();
        // The field is private and static, so it is opened with setAccessible and set with a null
        // target.
        Field f = DbManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void playedVideosAlbumShowsInMeTabHistory() throws Exception {
        VideoAlbum album = new VideoAlbum();
        album.id = 503;
        album.name = "小恐龙历险记";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewVideoListActivity.class).putExtra("videoAlbum", album);
        NewVideoListActivity videos = Robolectric.buildActivity(NewVideoListActivity.class, i).setup().get();
        waitForTexts(videos, "恐龙蛋孵出来了", "恐龙去旅行");
        // Both episodes are tapped in turn, so the album is played twice; the single history row
        // asserted below is what shows history keeps one entry per album.
        for (String name : new String[] {"恐龙蛋孵出来了", "恐龙去旅行"}) {
            View v = find(videos.getWindow().getDecorView(), name);
            while (!v.isClickable()) v = (View) v.getParent();
            v.performClick();
            // Idling after each tap runs the click's posted work before the next tap.
            shadowOf(Looper.getMainLooper()).idle();
        }
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, shadowOf(videos).getNextStartedActivity()).setup().get();
        waitForTexts(player, "恐龙去旅行");
        assertEquals(1, DbManager.getInstance().getHistoryDao().getAll().size());
        // rid holds the album id 503, not an episode's.
        assertEquals(503, DbManager.getInstance().getHistoryDao().getLatest(1).get(0).rid);

        Intent me = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, me).setup().get();
        // Idling lets the list bind and lay out, since findViewByPosition returns null for a row
        // not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView his = main.findViewById(R.id.rv_play_his);
        assertEquals(1, his.getAdapter().getItemCount());
        View row = his.getLayoutManager().findViewByPosition(0);
        assertEquals("小恐龙历险记", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadListsTest.tapRow(history, "小恐龙历险记");
        // Clearing the player's singleton means the episode checked below can only come from what
        // the history row hands the player.
        Field current = MediaManager.class.getDeclaredField("instance");
        current.setAccessible(true);
        current.set(null, null);
        PlayActivity replay = Robolectric.buildActivity(PlayActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        waitForTexts(replay, "恐龙去旅行");
        // The replay resumes at the second episode, the one played last.
        assertEquals("恐龙去旅行", MediaManager.getInstance().getCurrentBean().name);
    }
}
