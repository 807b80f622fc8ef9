/*
 * Opens five popups directly and checks what each one does. The quit dialog sends the app home or
 * signs the user out, and the timer-end lock closes only after a correct multiplication answer.
 * The WeChat-pay dialog draws a QR bitmap and reports its buttons to a callback, the update dialog
 * installs a complete apk or queues a download, and the video timer sets either a minute timer or
 * a track count. The idle, waitFor and findText helpers handle the paused main looper and views
 * that have no id. Some tests work through app singletons whose state outlives the test unless it
 * is reset.
 */
package com.melnodex.child.story.ui.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.controller.PlaybackController;
import com.melnodex.child.story.ui.controller.SleepTimerController;
import com.melnodex.games.earlyedu.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The dialogs nothing in the tree opens yet: quit, timer-end lock, WeChat-pay QR, update, video timer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PopupDialogsTest {

    /**
     * Runs main-looper work due within 100 ms of virtual time, since the paused looper runs
     * nothing on its own.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls up to 100 times with a 50 ms real sleep and a looper idle between checks, about five
     * seconds in all. It returns the condition's last value so the caller's assert fails on
     * timeout rather than this method throwing.
     */
    private static boolean waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idle();
        }
        return cond.getAsBoolean();
    }

    /**
     * Depth-first search from v for a TextView whose text equals text exactly, taking children in
     * index order. It returns the first match, or null when no view in the tree matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void quitDialogWithoutAdHidesOrExitsSignedOut() {
        // The privacy-consent preference is set before MainActivity is built.
        PreferencesUtils.setAdmitPrivacyPolicy();
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Login is passed a null callback, and waitFor then polls until the manager reports the
        // user as logged in.
        UserManager.getInstance().loginWithUser(new DuoUser(7002, "openid-7002", "", "wx", SHARE_MEDIA.WEIXIN), null);
        assertTrue(waitFor(() -> UserManager.getInstance().isLogin()));

        QuitAppDialog quit = QuitAppDialog.getInstance(activity);
        quit.show(activity.getWindow().getDecorView());
        assertTrue(quit.isShowing());
        View content = quit.getContentView();
        // the content server has no house ad to offer
        assertEquals("确定要退出吗？", ((TextView) content.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.GONE, content.findViewById(R.id.ad_cover_iv).getVisibility());

        // Hide dismisses the popup and starts an activity with the home category, which is read
        // back from the activity's started intents.
        content.findViewById(R.id.btn_hide).performClick();
        assertFalse(quit.isShowing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        quit.show(activity.getWindow().getDecorView());
        // OK dismisses the popup and signs the user out; the second show reuses the same singleton
        // dialog.
        content.findViewById(R.id.btn_ok).performClick();
        assertFalse(quit.isShowing());
        assertFalse(UserManager.getInstance().isLogin());
    }

    /**
     * Returns the grid position whose option text is the answer in decimal, or -1 when none
     * matches. Each item view is built through the adapter with no view to reuse.
     */
    private static int optionOf(GridView options, int answer) {
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (("" + answer).contentEquals(((TextView) options.getAdapter().getView(i, null, options)).getText())) return i;
        }
        return -1;
    }

    @Test
    public void timerEndLockClosesOnlyAfterTheParentsAnswer() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TimerEndDialog.show(activity);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // A back press leaves the lock open; only the verification below closes it.
        lock.onBackPressed();
        assertTrue(lock.isShowing());

        lock.findViewById(R.id.v_play).performClick();
        PopupWindow verify = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(verify.isShowing());
        String question = ((TextView) verify.getContentView().findViewById(R.id.tv_ques)).getText().toString();
        // Every run of non-digits becomes one space, and the first two numbers are taken as the
        // factors. A question reading 7×8=? gives "7 8" and answer 56.
        String[] f = question.replaceAll("[^0-9]+", " ").trim().split(" ");
        int answer = Integer.parseInt(f[0]) * Integer.parseInt(f[1]);
        GridView options = verify.getContentView().findViewById(R.id.gv_options);
        int right = optionOf(options, answer);
        // Picks any position other than the right one: 1 when the right answer sits at 0, else 0.
        int wrong = right == 0 ? 1 : 0;
        // The clicked view is passed as null because only the position and id are used by the
        // grid's listener.
        options.performItemClick(null, wrong, wrong);
        assertTrue(lock.isShowing());
        assertTrue(verify.isShowing());

        // a wrong answer asks a new question
        question = ((TextView) verify.getContentView().findViewById(R.id.tv_ques)).getText().toString();
        f = question.replaceAll("[^0-9]+", " ").trim().split(" ");
        right = optionOf(options, Integer.parseInt(f[0]) * Integer.parseInt(f[1]));
        options.performItemClick(null, right, right);
        assertFalse(verify.isShowing());
        assertFalse(lock.isShowing());
    }

    @Test
    public void payQrDialogDrawsTheCodeAndReportsTheButtons() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array, because the anonymous callback cannot assign a local variable.
        final String[] said = {null};
        WxPayQrDialog.PayCallback callback = new WxPayQrDialog.PayCallback() {
            @Override
            public void onConfirm() {
                said[0] = "confirm";
            }

            @Override
            public void onCancel() {
                said[0] = "cancel";
            }
        };
        WxPayQrDialog.show(activity, "weixin://wxpay/bizpayurl?pr=stub01", callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView code = dialog.findViewById(R.id.iv_code);
        // The QR image is polled for until it becomes a BitmapDrawable, and its width is then
        // checked to be above zero.
        assertTrue(waitFor(() -> code.getDrawable() instanceof BitmapDrawable));
        assertTrue(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() > 0);
        // A back press does not close the pay dialog; only its two buttons do.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertEquals("confirm", said[0]);
        assertFalse(dialog.isShowing());

        WxPayQrDialog.show(activity, "weixin://wxpay/bizpayurl?pr=stub02", callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertEquals("cancel", said[0]);
    }

    @Test
    public void updateInstallsADownloadedApkOrAsksTheDownloadManager() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The file is named from the version and sized 1234 bytes, matching the size given to the
        // first dialog below.
        File apk = new File(StoragePaths.getDir(9) + "leletongyao_2.1.0.apk");
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[1234]);
        out.close();

        UpdateDialog ready = new UpdateDialog(activity, "新版本", "https://bb.tinytunes.example/cdn/app.apk", "2.1.0", 1234);
        ready.show(activity.getWindow().getDecorView());
        assertEquals("新版本", ((TextView) ready.getContentView().findViewById(R.id.update_content)).getText().toString());
        // without the right to install packages the user is sent to grant it first
        ready.getContentView().findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        ready.getContentView().findViewById(R.id.dialog_btn_sure).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A file of the expected size is installed directly, with the apk MIME type, and no
        // DownloadManager request is made.
        assertEquals("application/vnd.android.package-archive", install.getType());
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());

        // a partial file of another size is dropped and the apk is fetched again
        UpdateDialog stale = new UpdateDialog(activity, "新版本", "https://bb.tinytunes.example/cdn/app.apk", "2.1.0", 9999);
        stale.show(activity.getWindow().getDecorView());
        stale.getContentView().findViewById(R.id.dialog_btn_sure).performClick();
        assertFalse(apk.exists());
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Downloading starts no activity, so no install or settings intent is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 以后再说 and 忽略此版本 each close the popup and fetch nothing
        for (int button : new int[]{R.id.dialog_btn_cancel, R.id.dialog_btn_ignore}) {
            UpdateDialog declined = new UpdateDialog(activity, "新版本", "https://bb.tinytunes.example/cdn/app.apk", "2.1.0", 9999);
            declined.show(activity.getWindow().getDecorView());
            declined.getContentView().findViewById(button).performClick();
            assertFalse(declined.isShowing());
        }
        // Across both declines the count stays at the one request from the stale case.
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void videoTimerSetsOneTimerKindAtATime() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoTimerDialog dialog = new VideoTimerDialog(activity, R.style.DialogRight);
        try {
            dialog.show();
            // Idling after each show runs what the dialog posted before its option texts are
            // searched.
            idle();
            // 15分钟 sets a 15-minute sleep timer and closes the dialog.
            findText(dialog.getWindow().getDecorView(), "15分钟").performClick();
            assertFalse(dialog.isShowing());
            assertEquals(15, SleepTimerController.getInstance().getTimerMinutes());

            dialog.show();
            idle();
            TextView hint = dialog.findViewById(R.id.tv_hint_time);
            // While a minute timer runs, the hint starts with the countdown label; the hint's own
            // text is the failure message.
            assertTrue(hint.getText().toString(), hint.getText().toString().startsWith("倒计时 "));
            // 播完当前 clears the minute timer and sets a count of one track.
            findText(dialog.getWindow().getDecorView(), "播完当前").performClick();
            assertEquals(0, SleepTimerController.getInstance().getTimerMinutes());
            assertEquals(1, PlaybackController.getInstance().getTimerAudioCount());

            dialog.show();
            idle();
            // 不限制 clears both kinds of timer.
            findText(dialog.getWindow().getDecorView(), "不限制").performClick();
            assertEquals(0, SleepTimerController.getInstance().getTimerMinutes());
            assertEquals(0, PlaybackController.getInstance().getTimerAudioCount());
        } finally {
            // Both singletons are reset even when an assert fails, so no timer leaks into later
            // tests.
            SleepTimerController.getInstance().cancelTimer();
            PlaybackController.getInstance().cancelAudioTimer();
        }
    }
}
