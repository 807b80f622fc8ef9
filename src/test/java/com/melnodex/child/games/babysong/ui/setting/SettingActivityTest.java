/*
 * Exercises the settings screen. Policy rows open the web view with title and address extras, and
 * the about row opens AboutActivity. Clear-cache and upload report by toast, and the time-limit
 * radios save the chosen index and can lock at once. Ten quick toolbar taps open a dialog that
 * copies the device id, and sign-out shows only for a signed-in user and clears them. Because the
 * main looper is paused, tests idle it after clicks that post work, and UserManager's cached
 * instance is reset by reflection when signing in and after every test.
 */
package com.melnodex.child.games.babysong.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The settings screen: policy pages, cache, daily limit, about, sign-out, and the hidden device-id dialog. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingActivityTest {

    /**
     * Clearing the singleton after each test keeps a signed-in user from reaching the next test,
     * where the account rows must be hidden.
     */
    @After
    public void signedOutAfter() throws Exception {
        Field f = UserManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Stores the user JSON under the key UserManager reads, then drops its cached instance so the
     * next getInstance loads this user.
     */
    private static void signIn(String userJson) throws Exception {
        Prefs.putString("key_cur_user", userJson);
        Field f = UserManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static Intent next(Activity a) {
        // Each call consumes the activity's next started intent, so calls must follow the clicks
        // in the same order.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirPagesAndKeepTheLimit() {
        // Index 3 maps to the sixty-minute radio; clicking the unlimited radio below stores 0.
        PreferencesUtils.saveTimeLimit(3);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) a.findViewById(R.id.rb_sixty_mins)).isChecked());
        // With no stored user, both account rows are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.menu_log_out).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.menu_log_off).getVisibility());

        ((RadioButton) a.findViewById(R.id.rb_infinite)).performClick();
        assertEquals(0, PreferencesUtils.getTimeLimit());

        a.findViewById(R.id.menu_private_policy).performClick();
        Intent web = next(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私政策", web.getStringExtra("adTitle"));
        // The privacy address carries the package name as a query parameter.
        assertEquals("https://cdn.example/app_privacy/baby/privacy.html?pkg=" + a.getPackageName(), web.getStringExtra("adUrl"));
        a.findViewById(R.id.menu_user_policy).performClick();
        assertEquals("用户协议", next(a).getStringExtra("adTitle"));
        a.findViewById(R.id.menu_children_policy).performClick();
        assertEquals(a.getString(R.string.children_policy), next(a).getStringExtra("adTitle"));
        a.findViewById(R.id.menu_about).performClick();
        assertEquals(AboutActivity.class.getName(), next(a).getComponent().getClassName());

        a.findViewById(R.id.menu_clear_cache).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the posted clearing work run before the toast is read. startsWith is used
        // because the toast text goes on past the prefix.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已清除缓存"));

        a.findViewById(R.id.menu_upload).performClick();
        Intent pick = next(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An empty OK result is fed back for the pick request, and the success toast must appear
        // within the 2100 ms of looper time idled next.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLimitChosenHereLocksAtOnceWhenUsedUp() {
        PreferencesUtils.saveTimeLimit(0);
        // 30 minutes used against the twenty-minute limit picked below is already over, so the
        // click alone must lock.
        ParentControlActivityTest.usedToday(30 * 60000L);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.rb_twenty_mins)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferencesUtils.getTimeLimit());
        assertTrue(PreferencesUtils.isLock());
        // The lock is started through the application, so its intent is read from the
        // application's shadow rather than the activity's.
        Intent lock = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
    }

    @Test
    public void tenQuickToolbarTapsShowAndCopyTheDeviceId() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View toolbar = a.findViewById(R.id.toolbar);
        // Nine taps, a 2.1 s pause, then a tenth tap. The pause must reset the count, so no dialog
        // appears yet.
        for (int i = 0; i < 9; i++) toolbar.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        toolbar.performClick();
        assertNull("a pause over 2 s starts the count again", ShadowAlertDialog.getLatestAlertDialog());
        // Nine more quick taps after that tenth one make ten in a row, which opens the dialog.
        for (int i = 0; i < 9; i++) toolbar.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The positive button must have copied the device id to the clipboard.
        assertEquals(AppInfo2.ANDROID_ID, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void signedInUserCanSignOut() throws Exception {
        // The user is stored before the activity is built, so the screen sees them on creation and
        // shows both account rows.
        signIn("{\"uid\":10001,\"name\":\"朵朵妈妈\",\"platform\":2}");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_log_out).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_log_off).getVisibility());

        a.findViewById(R.id.menu_log_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sign-out clears both the in-memory user and the stored JSON, and hides both rows on the
        // open screen without rebuilding it.
        assertNull(UserManager.getInstance().getCurrentUser());
        assertEquals("", Prefs.getString("key_cur_user", ""));
        assertEquals(View.GONE, a.findViewById(R.id.menu_log_out).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.menu_log_off).getVisibility());
    }
}
