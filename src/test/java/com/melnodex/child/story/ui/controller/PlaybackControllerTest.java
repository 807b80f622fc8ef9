/*
 * Tests two minute timers with helpers from PlayServiceTest. The first binds a real PlayService to
 * PlayerController2, plays a ten-minute chapter and checks that PlaybackController's one-minute
 * sleep timer stops playback. The second drives SleepTimerController's countdown text through
 * running, paused and resumed stretches.
 */
package com.melnodex.child.story.ui.controller;

import static com.melnodex.child.story.media.PlayServiceTest.chapter;
import static com.melnodex.child.story.media.PlayServiceTest.idle;
import static com.melnodex.child.story.media.PlayServiceTest.list;
import static com.melnodex.child.story.media.PlayServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.MediaPlayerManager;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The minute timers: the audio sleep timer pauses playback; the video timer counts down only while running. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {

    @Test
    public void sleepTimerPausesPlaybackAfterItsMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        // Connects PlayerController2 by passing the service's binder from onBind directly, with no
        // bindService call.
        PlayerController2.getInstance(app).onServiceConnected(null, service.onBind(new Intent()));
        CommonBean longChapter = chapter(21, false);
        // 10 * 60000 is 600000 ms, ten minutes, so the chapter cannot end before the one-minute
        // timer fires.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(longChapter.localPath), new ShadowMediaPlayer.MediaInfo(10 * 60000, 0));
        MediaPlayerManager.getInstance(app).play(list(longChapter), new CommonBean(), 0);
        assertTrue(waitFor(() -> PlayerController2.getInstance().isPlaying(), 3000));

        PlaybackController.getInstance().startSleep(1);
        // At 59 s, one second short of the minute, playback must still run; the following wait of
        // up to 3 s lets the timer fire.
        idle(59000);
        assertTrue(PlayerController2.getInstance().isPlaying());
        assertTrue(waitFor(() -> !PlayerController2.getInstance().isPlaying(), 3000));
        assertEquals(0, PlaybackController.getInstance().getSleepMinutes());
        assertEquals(21, PlayerState.mRid);
        // Sends the stop action and idles so it is handled before the test ends.
        service.sendBroadcast(new Intent("melnodex.child.story.stop"));
        idle(100);
    }

    @Test
    public void videoMinuteTimerFreezesWhilePaused() {
        SleepTimerController timer = SleepTimerController.getInstance();
        timer.startTimer(15);
        assertEquals("15:00", timer.getCountdownText());
        idle(60000);
        // 15 minutes less one elapsed minute reads 14:00.
        assertEquals("14:00", timer.getCountdownText());
        timer.pause();
        idle(5 * 60000);
        assertEquals("14:00", timer.getCountdownText());
        timer.resume();
        // The 14 remaining running minutes reach zero; five paused ones did not count.
        idle(14 * 60000);
        assertEquals(0, timer.getTimerMinutes());
        assertEquals("", timer.getCountdownText());
        assertFalse(timer.isPaused());
    }
}
