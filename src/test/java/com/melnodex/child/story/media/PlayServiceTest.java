/*
 * Starts PlayService with Robolectric and connects PlayerController2 to its binder. It then drives
 * MediaPlayerManager over local chapters whose paths are registered with ShadowMediaPlayer at 3000
 * ms each. The static helpers chapter, list, waitFor, idle and joinPlayThreads are also used by
 * BookPlayerTest. idle joins every live thread named with a "Play" prefix both before and after
 * advancing the main looper, so state read afterwards includes work done on those threads.
 * tearDown clears the stop count and broadcasts the stop action so that playback ends between
 * tests.
 */
package com.melnodex.child.story.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.controller.PlaybackController;
import com.melnodex.child.story.ui.controller.PlayerController2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** PlayService + MediaPlayController on Robolectric's MediaPlayer: advancing, stop after N, VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {
    /**
     * This is both the registered length of each chapter and the base for the 2 × 3000 = 6000 ms
     * idle after playback stops.
     */
    public static final int DURATION = 3000;
    private Application app;
    private PlayService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlayService.class).create().get();
        // Passing the service's own binder to onServiceConnected connects the controller without a
        // real bind.
        PlayerController2.getInstance(app).onServiceConnected(null, service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // The stop count lives in the PlaybackController singleton, so it is cleared before the
        // next test; the 200 ms idle lets the stop broadcast be handled.
        PlaybackController.getInstance().clearStopCount();
        service.sendBroadcast(new Intent("melnodex.child.story.stop"));
        idle(200);
    }

    public static CommonBean chapter(int id, boolean vip) {
        CommonBean c = new CommonBean();
        c.id = c.rid = id;
        c.title = "chapter " + id;
        c.isLocal = true;
        // The local path doubles as url and as the ShadowMediaPlayer key, so the player's data
        // source matches the registered info without any real file.
        c.localPath = "/sdcard/test/ch" + id + ".mp3";
        c.url = c.localPath;
        c.vip = vip;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.localPath), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        return c;
    }

    public static PagedList<CommonBean> list(CommonBean... items) {
        PagedList<CommonBean> l = new PagedList<>();
        for (CommonBean c : items) {
            l.add(c);
        }
        return l;
    }

    /** Runs the main looper in steps (letting the play threads work) until cond holds or ms pass. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        // The condition is checked every 50 ms of looper time; waitFor(cond, 3000) makes up to 60
        // checks. The check after the loop catches a condition reached during the last step.
        for (long t = 0; t < ms; t += 50) {
            if (cond.getAsBoolean()) {
                return true;
            }
            idle(50);
        }
        return cond.getAsBoolean();
    }

    public static void idle(long ms) {
        joinPlayThreads();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        joinPlayThreads();
    }

    /** Waits for the controller's play threads (prepare and start run there). */
    static void joinPlayThreads() {
        // getAllStackTraces gives a snapshot of live threads. The current thread is skipped
        // because joining itself would wait the full timeout. Each join waits at most 60 s, and an
        // interrupt only ends that one wait.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Play") && t.isAlive() && t != Thread.currentThread()) {
                try {
                    t.join(60000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    @Test
    public void completedChapterAdvancesAndPlaybackStopsAfterTwoEpisodes() {
        // With a stop count of 2, playback halts after the second chapter finishes.
        PlaybackController.getInstance().setStopCount(true, 2);
        CommonBean book = new CommonBean();
        book.id = 100;
        // Playback starts at index 0 of four chapters, with book 100 as the parent.
        MediaPlayerManager.getInstance(app).play(list(chapter(1, false), chapter(2, false), chapter(3, false), chapter(4, false)), book, 0);

        assertTrue(waitFor(() -> PlayerController2.getInstance().isPlaying(), 3000));
        // Playback begins at chapter 1, index 0.
        assertEquals(1, PlayerState.mRid);
        // chapter 1 ends: the next one starts
        assertTrue(waitFor(() -> PlayerState.mRid == 2 && PlayerController2.getInstance().isPlaying(), 10000));
        assertEquals(1, PlayerState.mIndex);
        // chapter 2 ends: that was the second episode, so playback stops
        assertTrue(waitFor(() -> PlayerState.mRid == 3, 10000));
        // Chapter 3 becomes current, but playback does not continue on it.
        assertTrue(waitFor(() -> !PlayerController2.getInstance().isPlaying(), 3000));
        // Idling twice a chapter's length shows that playback neither resumes nor moves on to
        // chapter 4.
        idle(DURATION * 2);
        assertFalse(PlayerController2.getInstance().isPlaying());
        assertEquals(3, PlayerState.mRid);
    }

    @Test
    public void vipChapterIsSkippedForNonVipUser() {
        CommonBean book = new CommonBean();
        book.id = 200;
        // Playback starts at index 1, which is VIP chapter 12. Since the user is not VIP, it moves
        // to index 2 and plays chapter 13.
        MediaPlayerManager.getInstance(app).play(list(chapter(11, false), chapter(12, true), chapter(13, false)), book, 1);

        assertTrue(waitFor(() -> PlayerState.mRid == 13 && PlayerController2.getInstance().isPlaying(), 5000));
        assertEquals(2, PlayerState.mIndex);
    }
}
