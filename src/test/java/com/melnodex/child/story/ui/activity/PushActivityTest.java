/*
 * Builds PushActivity from an intent carrying page, album id and album name, once with the app's
 * bootCompleted flag off and once with it on. With the flag off, the push screen must start
 * SplashActivity and pass all three extras on; with it on, it must finish without starting
 * anything.
 */
package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnodex.child.story.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push opens the app through the splash, carrying the pushed page; a running app only closes the push screen. */
@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    /**
     * Each call builds a fresh PushActivity with the same three extras, so both cases see
     * identical input.
     */
    private static PushActivity push() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushActivity.class)
                .putExtra("page", "album").putExtra("albumId", "501").putExtra("albumName", "儿歌精选");
        return Robolectric.buildActivity(PushActivity.class, intent).setup().get();
    }

    @Test
    public void pushGoesThroughTheSplashUnlessTheAppRuns() {
        // bootCompleted sits on the shared app instance, so each case sets it explicitly before
        // building rather than relying on its earlier value.
        App.getAppInstance().bootCompleted = false;
        PushActivity cold = push();
        Intent splash = shadowOf(cold).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("501", splash.getStringExtra("albumId"));
        assertEquals("儿歌精选", splash.getStringExtra("albumName"));
        assertEquals("album", splash.getStringExtra("page"));

        App.getAppInstance().bootCompleted = true;
        PushActivity warm = push();
        // A running app only finishes the push screen; no splash is started.
        assertTrue(warm.isFinishing());
        assertNull(shadowOf(warm).getNextStartedActivity());
    }
}
