/*
 * Drives the user panel from logged out to logged in on a paused main looper. Before each test the
 * UserManager and LoginDialog singletons are dropped by reflection, so a click on the panel opens
 * a fresh login dialog. QR login is refused until the agreement is ticked. A posted scanned event
 * and a reported WeChat success then fill in the user, and the name label is polled until it
 * changes.
 */
package com.melnodex.child.story.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.LoginEvents2;
import com.melnodex.child.story.ui.view.popup.LoginDialog;
import com.melnodex.games.earlyedu.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The "mine" panel: logged out it offers the login dialog; a WeChat QR login fills in the user. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserPanelViewTest {

    @Before
    public void loggedOut() throws Exception {
        // Each singleton is read through its static instance field. An old instance still
        // registered on the default EventBus would also receive this test's events, so it is
        // unregistered before the field is nulled and the next getInstance builds a new one.
        for (Class<?> c : new Class<?>[]{UserManager.class, LoginDialog.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            Object old = f.get(null);
            if (old != null && EventBus.getDefault().isRegistered(old)) EventBus.getDefault().unregister(old);
            f.set(null, null);
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms of virtual time; in paused mode
        // nothing that was posted runs until this is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void qrLoginFromThePanelShowsTheUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserPanelView panel = new UserPanelView(activity);
        activity.setContentView(panel);
        TextView name = panel.findViewById(R.id.tv_user_name);
        assertEquals("点击登录", name.getText().toString());

        panel.findViewById(R.id.user_panel).performClick();
        LoginDialog dialog = LoginDialog.getInstance(activity);
        assertTrue(dialog.isShowing());
        View content = dialog.getContentView();
        View qr = content.findViewById(R.id.cl_wx_code_login);
        content.findViewById(R.id.wx_code_login).performClick();
        // With the agreement unticked, the QR button raises this toast and the QR pane stays
        // hidden.
        assertEquals("请先勾选页面下方的《用户协议》《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, qr.getVisibility());

        content.findViewById(R.id.iv_agree).performClick();
        assertTrue(Prefs.getBoolean("key_login_user_pricavy", false));
        content.findViewById(R.id.wx_code_login).performClick();
        assertEquals(View.VISIBLE, qr.getVisibility());
        View scanned = content.findViewById(R.id.ll_code_scanned);
        assertEquals(View.GONE, scanned.getVisibility());
        // the subscriber is found through the installed StoryEventBusIndex
        EventBus.getDefault().post(new LoginEvents2.QrcodeScannedEvent());
        idle();
        assertEquals(View.VISIBLE, scanned.getVisibility());

        // what WeChat reports once the code is confirmed on the phone
        dialog.onLoginSuccess(new DuoUser(7001, "openid-7001", "", "wx", SHARE_MEDIA.WEIXIN));
        // Polls up to 100 rounds of a 50 ms real sleep plus a looper idle, about five seconds, and
        // stops once the label no longer shows the logged-out text; the asserts below then tell a
        // timeout from a success.
        for (int i = 0; i < 100 && "点击登录".contentEquals(name.getText()); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set instead of swallowing it; polling goes on.
                Thread.currentThread().interrupt();
            }
            idle();
        }
        assertFalse(dialog.isShowing());
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(UserManager.getInstance().getCurrentUser().getName(), name.getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.go_home_tv).getVisibility());
        // Undoes the login and the panel's bus registration so neither carries into later tests in
        // the same run.
        UserManager.getInstance().clearUser();
        EventBus.getDefault().unregister(panel);
    }
}
