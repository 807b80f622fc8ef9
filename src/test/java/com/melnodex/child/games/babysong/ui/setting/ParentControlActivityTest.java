/*
 * Checks that choosing a daily limit on the parent-control screen is compared with today's
 * recorded use. Once that use reaches the limit, the screen sets the lock flag and starts
 * LockActivity. usedToday writes the usage record directly, and nextLock flushes the main looper
 * and drains the application's started intents to find the lock screen. The second test opens the
 * lock screen from that intent and checks that it clears the flag. It also checks that the quit
 * dialog's negative button keeps the lock open and that only a correct multiplication answer
 * finishes it.
 */
package com.melnodex.child.games.babysong.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.view.VerifyViewTest;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The daily time limit chosen by the parents, the rest lock it leads to, and the lock screen's check. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParentControlActivityTest {

    /** Sets today's recorded use of the app, as App keeps it. */
    static void usedToday(long ms) {
        // The day key is formatted from the current date so the usage counts as today's; commit()
        // writes synchronously, so the activity reads the value at once.
        App.getInstance().getSharedPreferences("time_limit_usage", Context.MODE_PRIVATE).edit()
                .putString("used_day", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()))
                .putLong("used_ms", ms).commit();
    }

    private static Intent nextLock() {
        // The looper runs in paused mode, so posted work such as starting the lock only happens
        // once idle() runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Intents are read from the application's shadow, not the activity's, and any that are not
        // the lock screen are skipped. The queue is consumed, so a later call only sees intents
        // started after this one.
        while ((next = shadowOf(App.getInstance()).getNextStartedActivity()) != null) {
            if (LockActivity.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    @Test
    public void choosingALimitAlreadyUsedUpToday_locksTheApp() {
        // Index 0 is the unlimited option, which is why rb_infinite starts checked.
        PreferencesUtils.saveTimeLimit(0);
        usedToday(25 * 60000L);
        ParentControlActivity activity = Robolectric.buildActivity(ParentControlActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_infinite)).isChecked());
        assertNull("no limit, no lock", nextLock());

        ((RadioButton) activity.findViewById(R.id.rb_forty_mins)).performClick();
        // Forty minutes stores index 2 and twenty minutes index 1. Since 25 minutes is under 40
        // but over 20, only the second choice locks.
        assertEquals(2, PreferencesUtils.getTimeLimit());
        assertNull("25 of 40 minutes used", nextLock());
        assertFalse(PreferencesUtils.isLock());

        ((RadioButton) activity.findViewById(R.id.rb_twenty_mins)).performClick();
        assertEquals(1, PreferencesUtils.getTimeLimit());
        assertNotNull("25 of 20 minutes used", nextLock());
        assertTrue(PreferencesUtils.isLock());
    }

    @Test
    public void lockScreenOpensOnlyForTheRightProduct_andBackAsksToQuit() {
        PreferencesUtils.saveTimeLimit(1);
        // 21 minutes against the twenty-minute limit (index 1) is already over, so just opening
        // the screen starts the lock.
        usedToday(21 * 60000L);
        ActivityController<ParentControlActivity> host = Robolectric.buildActivity(ParentControlActivity.class).setup();
        Intent lockIntent = nextLock();
        assertNotNull(lockIntent);
        assertTrue(PreferencesUtils.isLock());

        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        assertFalse("the flag is cleared once the lock shows", PreferencesUtils.isLock());
        lock.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        // Declining the quit dialog must leave the lock screen open.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lock.isFinishing());

        // A wrong answer leaves the lock open, and the right product finishes it.
        VerifyViewTest.answer(lock.findViewById(R.id.verifyView), false);
        assertFalse(lock.isFinishing());
        VerifyViewTest.answer(lock.findViewById(R.id.verifyView), true);
        assertTrue(lock.isFinishing());
        // answered: the day's count starts again, so no new lock right away
        assertNull(nextLock());
        host.pause().stop();
    }
}
