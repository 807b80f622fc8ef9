/*
 * Opens the share-for-VIP URL in ContainerActivity's web page and checks that the web view loaded
 * it. It then feeds the page's client a bridge URL and waits for the refusal toast.
 */
package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melnodex.child.story.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The share-for-VIP web page, opened through the container activity. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DuoWebViewFrgTest {

    /**
     * Depth-first search of a view tree: returns the view itself if it is a WebView, otherwise the
     * first WebView found among its children in order, or null.
     */
    public static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void pageLoadsAndRedeemWithoutSharesIsRefused() throws InterruptedException {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://bb.tinytunes.example/baby/sharevip.php?act=page";
        ContainerActivity.startWebView(from, "分享得会员", url);
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Idling lets the container add its fragment and load the page before the view tree is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = findWebView(page.getWindow().getDecorView());
        // startsWith still passes when the page appends text after the given URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url));

        // Calls the client directly with the bridge URL the page would navigate to, carrying an
        // empty data value.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://w2c_receive_vip?data=");
        // Polls until any toast appears, at most 100 rounds of 50 ms real sleep and 100 ms of
        // looper time, so work on other threads has time to finish.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("已经到达兑换最大次数，不能再兑换了～～", ShadowToast.getTextOfLatestToast());
    }
}
