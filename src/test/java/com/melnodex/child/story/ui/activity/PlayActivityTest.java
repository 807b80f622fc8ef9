/*
 * Drives PlayActivity with a paused main looper, so posted work runs only at explicit idle calls.
 * The first test queues a two-item list in the MediaManager singleton and opens the player through
 * its static starter. It then checks orientation, which play fragment is visible and the logged
 * watch time across a video-to-audio-to-video round trip. The second test opens the player with
 * the parent lock on and then off, reusing one start intent, and checks whether a lock screen is
 * started.
 */
package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.setting.LockActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.frg.AudioPlayFrg;
import com.melnodex.child.story.ui.frg.VideoPlayFrg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The player opens a list in video mode (landscape) and switches to audio (portrait) and back in place. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlayActivityTest {

    @Test
    public void videoSwitchesToAudioAndBackKeepingBothPlayers() {
        CommonBean album = new CommonBean(501, 15, "儿歌精选", "");
        PagedList<CommonBean> list = new PagedList<>();
        // Ids come from name length, so 两只老虎 gets 4 and 小星星 gets 3; the watch-time log check
        // depends on the second item's id being 3.
        for (String name : new String[]{"两只老虎", "小星星"}) {
            CommonBean item = new CommonBean();
            item.id = name.length();
            item.name = name;
            item.type = 16;
            item.url = "https://bb.tinytunes.example/cdn/media/5011.wav";
            list.add(item);
        }
        // Every data source reports an 8000 ms duration with no preparation delay, so the player
        // sees an 8-second track for any URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Index 1 picks 小星星, the item the later checks expect to be current; the list is queued
        // before the player screen exists.
        MediaManager.getInstance().play(null, album, list, 1, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayActivity.startPlay(host, false);
        // The player is built from the intent the host recorded as started, so it receives the
        // extras startPlay put in.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        assertTrue(play.getSupportFragmentManager().getFragments().get(0) instanceof VideoPlayFrg);
        // Advances the paused clock by 3 seconds of play; this is the time the watch-time log must
        // report on leaving the video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        play.switchAudioOrVideo(true, 0, 0);
        // The switch posts its fragment work, so the looper must idle before orientation or
        // fragments are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // leaving the video reports the 3 seconds played of 小星星 (id 3)
        boolean reported = false;
        // Any log line from the whole run may match, hence the or-accumulation over all entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) reported |= item.msg.endsWith("watch_time - 3_3");
        assertTrue(reported);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        // Both fragments are looked up among all attached ones, because switching hides the video
        // fragment rather than removing it.
        VideoPlayFrg video = null;
        AudioPlayFrg audio = null;
        for (Object f : play.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoPlayFrg) video = (VideoPlayFrg) f;
            if (f instanceof AudioPlayFrg) audio = (AudioPlayFrg) f;
        }
        assertTrue(video.isHidden() && audio != null && !audio.isHidden());

        // Switching back must show the same video fragment instance again and hide the audio one.
        play.switchAudioOrVideo(false, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        assertTrue(!video.isHidden() && audio.isHidden());
        // The round trip must not change the current item.
        assertEquals("小星星", MediaManager.getInstance().getCurrentBean().name);
    }

    @Test
    public void parentLockShowsTheLockScreenOnReturn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty album is enough to produce the start intent, which is captured once and reused
        // for both builds.
        PlayActivity.startVideoAlbum(host, new VideoAlbum());
        Intent toPlay = shadowOf(host).getNextStartedActivity();
        // The lock is saved after the intent is captured but before the player is built, so it is
        // the player's setup that reads it.
        PreferencesUtils.saveLock(true);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, toPlay).setup().get();
        assertEquals(LockActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());

        PreferencesUtils.saveLock(false);
        PlayActivity unlocked = Robolectric.buildActivity(PlayActivity.class, toPlay).setup().get();
        // With the lock off, the player starts nothing.
        assertNull(shadowOf(unlocked).getNextStartedActivity());
    }
}
