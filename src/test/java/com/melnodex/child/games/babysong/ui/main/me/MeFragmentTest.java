/*
 * Tests the "me" tab, which the main activity opens when given the page extra "4". Rows meant for
 * parents are opened through passCheck, which taps a row, answers the verification popup first
 * wrongly and then rightly, and checks that the window dims to half alpha while the popup shows.
 * Other rows open their screens directly. Sign-in is faked by storing user JSON under a
 * preferences key and clearing UserManager's static instance field by reflection; the After hook
 * clears that field again. The last test writes history and collection records to the database and
 * checks that both rows open screens.
 */
package com.melnodex.child.games.babysong.ui.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.Prefs;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.setting.FeedbackActivity;
import com.melnodex.child.games.babysong.ui.setting.ParentControlActivity;
import com.melnodex.child.games.babysong.ui.setting.PrivacySettingActivity;
import com.melnodex.child.games.babysong.ui.setting.SettingActivity;
import com.melnodex.child.games.babysong.ui.view.VerifyViewTest;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.view.popup.LoginDialog;

import org.junit.Before;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The "me" tab's entries: the parent check before feedback, parental control and login; VIP panel; rows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MeFragmentTest {

    @Before
    public void consented() {
        PreferencesUtils.setAdmitPrivacyPolicy();
    }

    /**
     * Idles once after setup, so work posted while the tab was built runs before any view is read.
     */
    private static MainActivity openMe() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "4");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static PopupWindow popup() {
        // Returns the app-wide most recent popup, so callers must read it right after the action
        // that shows it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String started(Activity a) {
        // getNextStartedActivity consumes the intent, so each call sees only launches made since
        // the last call. Returns null when none.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @After
    public void signedOutAfter() throws Exception {
        // Reflection resets the private static instance field, so the next UserManager access
        // builds a new manager.
        Field f = UserManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void signIn(String json) throws Exception {
        // The JSON is stored first, then the cached manager is dropped, so the next manager reads
        // this user.
        Prefs.putString("key_cur_user", json);
        Field f = UserManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Taps a row and answers the parent check: first wrongly (stays), then rightly (closes). */
    private static void passCheck(MainActivity a, int row) {
        a.findViewById(row).performClick();
        // Taken right after the click, before anything else can show a popup.
        PopupWindow check = popup();
        assertTrue(check.isShowing());
        // A delta of 0 requires exact values: 0.5 while the check shows and 1 after it closes.
        assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0f);
        VerifyViewTest.answer(check.getContentView(), false);
        assertTrue(check.isShowing());
        // A wrong answer keeps the popup open and starts nothing.
        assertEquals(null, started(a));
        VerifyViewTest.answer(check.getContentView(), true);
        assertFalse(check.isShowing());
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void parentEntriesOpenOnlyAfterTheCheck() {
        MainActivity a = openMe();
        // No user is signed in, so the name row shows its login prompt.
        assertEquals("点击登录", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());

        passCheck(a, R.id.cl_parent_control);
        assertEquals(ParentControlActivity.class.getName(), started(a));
        passCheck(a, R.id.cl_feedback);
        assertEquals(FeedbackActivity.class.getName(), started(a));
        // The VIP panel also sits behind the check. With nobody logged in it then shows the login
        // popup instead of opening a screen.
        passCheck(a, R.id.vip_panel);
        assertTrue("logged out: the panel asks for login", popup() instanceof LoginDialog);
        assertTrue(popup().isShowing());
        // Dismissed so the popup does not remain over the taps that follow.
        popup().dismiss();

        // Settings, privacy settings and history need no check and open directly.
        a.findViewById(R.id.cl_setting).performClick();
        assertEquals(SettingActivity.class.getName(), started(a));
        a.findViewById(R.id.cl_privacy_setting).performClick();
        assertEquals(PrivacySettingActivity.class.getName(), started(a));
        a.findViewById(R.id.fl_play_his).performClick();
        assertEquals(HistoryActivity.class.getName(), started(a));
    }

    @Test
    public void vipPanelShowsTheExpiryAndBuysVip() throws Exception {
        // The expiry is two days and one hour ahead, in the same format the user JSON carries. The
        // extra hour keeps it past the two-day mark, and 49 hours left is shown as 3 days.
        String in2days = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 2 * 86400000L + 3600000L));
        signIn("{\"uid\":10001,\"name\":\"朵朵妈妈\",\"platform\":2,\"vip\":1,\"viptime\":\"" + in2days + "\"}");
        MainActivity a = openMe();
        assertEquals("朵朵妈妈", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("UID:10001", ((TextView) a.findViewById(R.id.tv_uid)).getText().toString());
        assertEquals("VIP", ((TextView) a.findViewById(R.id.tv_vip_info)).getText().toString());
        assertEquals("3天后即将到期", ((TextView) a.findViewById(R.id.vip_bind)).getText().toString());
        assertEquals("我的VIP", ((TextView) a.findViewById(R.id.vip_tips_tv)).getText().toString());

        // With a signed-in VIP user, the tap opens the VIP purchase page in ContainerActivity at
        // once, tagged with the origin "me".
        a.findViewById(R.id.vip_panel).performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(ContainerActivity.FRG_BUY_VIP, buy.getIntExtra(ContainerActivity.PARAM_FRG, 0));
        assertEquals("me", buy.getStringExtra("frm"));

        // A 2099 expiry date shows as permanent VIP. openMe builds a new activity, so the newly
        // stored user is read.
        signIn("{\"uid\":10001,\"name\":\"朵朵妈妈\",\"platform\":2,\"vip\":1,\"viptime\":\"2099-12-31\"}");
        assertEquals("永久VIP", ((TextView) openMe().findViewById(R.id.tv_vip_info)).getText().toString());
    }

    @Test
    public void historyAndDownloadRowsOpenWhatWasPlayedAndKept() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", "4");
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
        MainActivity a = c.get();
        // A new database, so the history list starts empty.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_play_his)).getAdapter().getItemCount());

        CommonBean album = new CommonBean(501, 0, "小星星", "https://cdn.example/p/501.png");
        DbManager.getInstance().getHistoryDao().save(album);
        CommonBean item = new CommonBean(5011, 0, "一闪一闪", null);
        item.reqType = 16;
        // The item is filed under its album, and the finish event reports its download as done.
        DbManager.getInstance().getCollectionDao().onItemAdded(album, item);
        EventBus.getDefault().post(new DownloadEvents.DownloadFinishEvent(item));
        // The lists are checked only after a pause, a resume and an idle, which give the tab the
        // chance to refresh them.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView his = a.findViewById(R.id.rv_play_his);
        RecyclerView down = a.findViewById(R.id.rv_down);
        assertEquals(1, his.getAdapter().getItemCount());
        assertEquals(1, down.getAdapter().getItemCount());
        // findViewByPosition returns only laid-out rows and gives null for positions that are not
        // on screen.
        View hisRow = his.getLayoutManager().findViewByPosition(0);
        assertEquals("小星星", ((TextView) hisRow.findViewById(R.id.tv_name)).getText().toString());
        hisRow.performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        VideoAlbum v = (VideoAlbum) play.getSerializableExtra("videoAlbum");
        assertEquals(501, v.id);
        // The history row reopens the album in the player as a VideoAlbum with id 501 and origin
        // his_video.
        assertEquals("his_video", v.from);

        View downRow = down.getLayoutManager().findViewByPosition(0);
        // The download row is labelled with the album's name rather than the item's, and tapping
        // it opens the management container.
        assertEquals("小星星", ((TextView) downRow.findViewById(R.id.tv_name)).getText().toString());
        downRow.performClick();
        assertEquals(MgtContainerActivity.class.getName(), started(a));
    }
}
