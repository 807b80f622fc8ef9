/*
 * Presses the feedback screen's submit button twice. First the content field is empty, and the
 * test expects a warning toast with the screen still open. Then content and contact are filled,
 * and it expects a success toast, the activity finishing, and a logged JSON event whose fields
 * echo the input. reported() scans the captured log output to recover that payload.
 */
package com.melnodex.child.games.babysong.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Returns the text after the "event feedback " prefix from the first matching item under that
     * log tag, or null when nothing was logged. The prefix length is taken from the same literal,
     * so exactly the prefix is dropped.
     */
    private static String reported() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("event feedback ")) return item.msg.substring("event feedback ".length());
        }
        return null;
    }

    @Test
    public void contentIsRequiredThenTheReportCarriesItAndTheScreenCloses() throws Exception {
        // Consent is recorded and initSdks run before the activity is built, so that setup is in
        // place when the report is sent.
        PreferencesUtils.setAdmitPrivacyPolicy();
        App.getInstance().initSdks();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.tv_btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // An empty submit must leave the screen open.
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.et_fb_content)).setText("歌曲\"小星星\"放不了\n谢谢");
        ((EditText) a.findViewById(R.id.et_fb_contact)).setText("13800000000");
        a.findViewById(R.id.tv_btn_submit).performClick();
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        String report = reported();
        assertNotNull(report);
        // The content holds a quote and a newline, so this check shows both survive the trip into
        // the JSON payload and back.
        JSONObject json = new JSONObject(report);
        assertEquals(224, json.getInt("AppId"));
        assertEquals("歌曲\"小星星\"放不了\n谢谢", json.getString("Msg"));
        assertEquals("13800000000", json.getString("Contact"));
    }
}
