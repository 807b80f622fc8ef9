/*
 * Shows FeedbackFrg in a bare AppCompatActivity through FragmentNavigator under the tag feedback,
 * then submits it first empty and then filled in. An empty submit must toast and leave the page
 * added; a filled one must toast success and remove the page.
 */
package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.games.earlyedu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The feedback page, shown on the back stack the way the app's navigator shows pages. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackFrgTest {
    /** FragmentNavigator remembers its last host: the page's activity is closed after each test. */
    private android.app.Activity host;

    @After
    public void closeHost() {
        // host is null when a test failed before building it, so there is nothing to finish.
        if (host != null) host.finish();
    }


    @Test
    public void emptyFeedbackIsRefusedAndSentFeedbackClosesThePage() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppCompatActivity activity = (AppCompatActivity) host;
        FragmentNavigator.addFragment(activity, android.R.id.content, new FeedbackFrg(), "feedback");
        // Lets the posted add transaction run so the page's views exist before any click.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tv_btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // The fragment is still found by its tag, so the empty submit did not close the page.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("feedback").isAdded());

        ((EditText) activity.findViewById(R.id.et_fb_content)).setText("希望多一些\"恐龙\"儿歌");
        ((EditText) activity.findViewById(R.id.et_fb_contact)).setText("13800000000");
        activity.findViewById(R.id.tv_btn_submit).performClick();
        // Idles so the result and the page's removal are handled before the toast and the tag
        // lookup are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("feedback"));
    }
}
