/*
 * Shares through UmengShareHelper with no share apps present and reads back the messages logged
 * under the MobclickAgent tag and any toast. A web-page share and a direct WeChat share each log
 * the action, then the action with an error suffix; only the WeChat one shows a toast.
 */
package com.melnodex.child.story.thirdparty.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Shares with no WeChat installed end in the listener's error: logged, and a hint for WeChat only. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UmengShareHelperTest {

    private static boolean logged(String msg) {
        // A message must match exactly, so any change to the logged wording breaks these checks.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void shareWithoutTheAppEndsInTheErrorPath() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UmengShareHelper.init(activity);

        UmengShareHelper.shareWebPageSimple(activity, "儿歌", "好听的儿歌", null, "https://www.kidstories.example/s/1", "mine_share");
        // Idling runs the share's posted callbacks before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("event share_action mine_share"));
        assertTrue(logged("event share_action mine_share_err_2008: platform app not installed"));
        // the panel's first platform is QQ: no WeChat hint
        assertEquals(0, ShadowToast.shownToastCount());

        UmengShareHelper.shareDefault(activity, SHARE_MEDIA.WEIXIN, "menu_share");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("event share_action menu_share_err_2008: platform app not installed"));
        assertEquals("您还没有安装微信，无法分享给好友哦", ShadowToast.getTextOfLatestToast());
    }
}
