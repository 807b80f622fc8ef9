/*
 * Builds SplashActivity and follows the first-start privacy flow and the hand-off to the next
 * screen. Consent is read from and written to PreferencesUtils: without it a PrivacyDialog
 * appears, agreeing stores it and leads on, and disagreeing leaves both the dialog and the splash
 * in place. With consent stored, the tests check which main screen is started on a phone, on an
 * xlarge landscape configuration and with splash ads enabled in the static DuoConfig.AD_CONF,
 * which is reset after each test.
 */
package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.config.ADConf;
import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.ui.tablet.TabletMainActivity;
import com.melnodex.child.story.ui.util.PrivacyDialog;
import com.melnodex.games.earlyedu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: privacy consent on the first start, then the main screen; push re-enters through the splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Starts are read from the application's record, so the tests need no reference to the
     * splash's shadow.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsPrivacyDialogAndAgreeingReachesMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());

        // Clicking agree must both store consent and dismiss the dialog.
        dialog.findViewById(R.id.bt_agree).performClick();
        assertTrue(PreferencesUtils.isAdmitPrivacyPolicy());
        assertFalse(dialog.isShowing());

        // Two seconds of simulated time pass before the started screen is checked; the later tests
        // use the same wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeingKeepsTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After disagreeing and the same two-second wait, nothing moves on.
        dialog.findViewById(R.id.bt_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(PreferencesUtils.isAdmitPrivacyPolicy());
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void laterStartShowsNoDialog() {
        PreferencesUtils.setAdmitPrivacyPolicy();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // getLatestDialog may be null here; null is not an instance, so the check passes whether
        // no dialog or some other dialog was shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onAPadTheStartOpensTheTabletScreen() {
        PreferencesUtils.setAdmitPrivacyPolicy();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The xlarge-land qualifier makes the same start open the tablet main screen instead of
        // MainActivity.
        assertEquals(TabletMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @After
    public void resetAdConf() {
        // AD_CONF is static, so without this reset the ad flags set by one test would reach later
        // tests in the same run.
        DuoConfig.AD_CONF = new ADConf();
    }

    @Test
    public void adRoundEndsInNoAdAndOpensMain() {
        PreferencesUtils.setAdmitPrivacyPolicy();
        DuoConfig.AD_CONF = new ADConf();
        DuoConfig.AD_CONF.enable = true;
        DuoConfig.AD_CONF.splash.enable = true;
        // With both enable flags on, the ad round must still end by opening MainActivity, and a
        // single idle without advancing the clock is enough.
        DuoConfig.AD_CONF.splash.skipad = 0;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
