/*
 * Checks that a refused sign-in leaves UserManager with no user. setUp clears the UserManager
 * singleton and builds a started Activity. The test starts login on the WEIXIN platform with a
 * callback, then calls WeChatLoginHelper.login with a view and idles the main looper. It expects a
 * null user from the callbacks, false login and VIP flags, no current user, and nothing stored
 * under KEY_CUR_USER.
 */
package com.melnodex.child.story.data.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.story.util.WeChatLoginHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Field f = UserManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void refusedSignInLeavesUserLoggedOut() {
        // "none" works as a sentinel. If no callback ran, the slot would still hold "none" and
        // assertNull would fail, so the test shows that a callback did run and delivered null.
        final Object[] result = {"none"};
        UserManager um = UserManager.getInstance();

        // The callback returns the user it was given unchanged.
        um.login(activity, SHARE_MEDIA.WEIXIN, (user, extra) -> {
            result[0] = user;
            return user;
        });
        WeChatLoginHelper.login(new ImageView(activity), user -> result[0] = user);
        // Idling runs any callbacks posted to the main looper before the state is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(result[0]);
        assertFalse(um.isLogin());
        assertFalse(um.isVip());
        assertNull(um.getCurrentUser());
        // The "" default means no user string was written to Prefs.
        assertEquals("", Prefs.getString(UserManager.KEY_CUR_USER, ""));
    }
}
