/*
 * Signs a user in by storing a DuoUser in preferences, then edits its intro through
 * UserInfoEditActivity and waits for the screen to close after saving. The change is made for real
 * and then reverted in a finally block, and each step checks the intro that UserManager holds.
 */
package com.melnodex.child.story.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.games.earlyedu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.time.Duration;

/** The signed-in user edits the profile: the change goes to the server and into the stored user. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserInfoEditActivityTest {
    private static final String INTRO = "乐乐会讲故事";

    private static DuoUser signIn(String intro) throws Exception {
        // The name here must match the one the editor is expected to show in its name field.
        DuoUser user = DuoUser.fromJsonString("{\"uid\":10002,\"name\":\"乐乐爸爸\",\"gender\":1,\"intro\":\"" + intro + "\",\"platform\":1}");
        user.saveToPrefs();
        // Clears UserManager's private static instance by reflection, so the next getInstance()
        // does not return the one held before the new user was stored.
        Field f = UserManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return user;
    }

    /** Opens the editor on the signed-in user, types intro and saves; true when the screen closed after saving. */
    private static boolean editIntro(String from, String to) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoEditActivity.class)
                .putExtra("user", signIn(from));
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
        assertEquals("乐乐爸爸", ((EditText) edit.findViewById(R.id.et_user_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_user_intro)).setText(to);
        edit.findViewById(R.id.btn_save).performClick();
        // Polls at most 100 times, each a 50 ms real sleep for work on other threads plus 100 ms
        // of main-looper time, about 5 seconds of real time in all.
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return edit.isFinishing();
    }

    @After
    public void signOut() {
        UserManager.getInstance().release();
    }

    @Test
    public void savedIntroReachesTheServerAndTheStoredUser() throws Exception {
        try {
            assertTrue(editIntro(INTRO, "乐乐爱画画"));
            assertEquals("乐乐爱画画", UserManager.getInstance().getCurrentUser().getIntro());
        } finally {
            // Restores the original intro even when the first edit fails, because the saved change
            // outlives the test.
            assertTrue(editIntro("乐乐爱画画", INTRO));
        }
        assertEquals(INTRO, UserManager.getInstance().getCurrentUser().getIntro());
    }
}
