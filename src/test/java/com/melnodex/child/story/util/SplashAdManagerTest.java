/*
 * Runs one splash ad round with a 3500 timeout in which every ad platform answers with no ad. Each
 * callback appends its name to a list, so both order and count are checked. Once the looper has
 * run, the list must hold exactly one noAd. Moving the clock four seconds past the start must add
 * nothing, which shows that the round's timeout does not answer a second time.
 */
package com.melnodex.child.story.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The splash ad round when every ad platform (the SDK stand-ins) answers "no ad". */
@RunWith(RobolectricTestRunner.class)
public class SplashAdManagerTest {

    @Test
    public void roundEndsInNoAdOnceAndTheSplashGoesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        SplashAdManager.startSplashAds(activity, 3500, new SplashAdManager.SplashCallback() {
            @Override public void onClose(AdCandidate winner) { events.add("close"); }
            @Override public void onClick(AdCandidate winner) { events.add("click"); }
            @Override public void onShown(AdCandidate adCandidate) { events.add("shown"); }
            @Override public void onNoAd() { events.add("noAd"); }
            @Override public void onRenderFail(AdCandidate winner) { events.add("renderFail"); }
            @Override public void onBidWon(AdCandidate winner) { events.add("won"); }
        });

        // idle runs everything already due without moving the virtual clock, so only the
        // platforms' immediate answers are processed here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("noAd"), events);

        // the round's timeout passes later: no second answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Collections.singletonList("noAd"), events);
        // Tears down the manager's state so it does not carry into other tests.
        SplashAdManager.destroyAll();
    }
}
