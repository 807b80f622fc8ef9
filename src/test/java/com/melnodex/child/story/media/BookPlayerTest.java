/*
 * Puts a 64-byte file in VideoCacheManager's cache folder under the name the proxy derives from
 * the URL, so getProxyUrl returns a file: URL. That URL is registered with ShadowMediaPlayer so
 * Robolectric's MediaPlayer can prepare it. The player plays, pauses on toggle, and is released.
 * After release the cached file is gone and a new play does not start. Waiting uses
 * PlayServiceTest.idle, which joins the play threads around each looper step.
 */
package com.melnodex.child.story.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.melnodex.child.story.thirdparty.vidoecache.VideoCacheManager;
import com.melnodex.child.story.util.VideoNameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The bot welcome voice: played through the caching proxy; release drops the cached copy and stops further plays. */
@RunWith(RobolectricTestRunner.class)
public class BookPlayerTest {

    @Test
    public void cachedVoicePlaysFromDiskAndReleaseDropsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field proxy = VideoCacheManager.class.getDeclaredField("proxy");
        proxy.setAccessible(true);
        // The static proxy is cleared, so getProxy builds a new one instead of reusing one from
        // another test.
        proxy.set(null, null);
        String url = "https://bb.tinytunes.example/cdn/media/901.wav";
        // The cache name is VideoNameUtils.getFileName(url) followed by "-0.wav".
        File cached = new File(VideoCacheManager.getCacheDir(), VideoNameUtils.getFileName(url) + "-0.wav");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[64]);
        out.close();
        String proxied = VideoCacheManager.getProxy().getProxyUrl(url);
        // A file: URL shows that the proxy resolved to the cached copy; the failure message shows
        // the URL it returned.
        assertTrue(proxied, proxied.startsWith("file:"));
        // ShadowMediaPlayer prepares only data sources registered here. MediaInfo(2000, 0) gives a
        // 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(proxied)), new ShadowMediaPlayer.MediaInfo(2000, 0));

        BookPlayer player = new BookPlayer(app, true);
        player.play(url);
        // The loop waits up to 100 rounds of 30 ms sleep plus a looper idle for playback to begin.
        for (int i = 0; i < 100 && !player.isPlaying(); i++) {
            Thread.sleep(30);
            PlayServiceTest.idle(30);
        }
        assertTrue(player.isPlaying());
        player.togglePlayPause();
        assertFalse(player.isPlaying());

        player.release();
        // release deletes the cached file on disk.
        assertFalse(cached.exists());
        player.play(url);
        PlayServiceTest.idle(200);
        // A play after release does not start, even after 200 ms of idling.
        assertFalse(player.isPlaying());
        player.unregisterHeadsetReceiver();
    }
}
