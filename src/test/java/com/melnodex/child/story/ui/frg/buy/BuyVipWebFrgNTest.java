/*
 * Opens the VIP purchase page as the "me" tab does: a plain activity calls
 * ContainerActivity.startBuyVip, and the intent it fired is read back from the shadow and used to
 * build ContainerActivity. The test then finds the page's WebView and checks the last URL it was
 * asked to load. Only the prefix up to "did=" is fixed, so any device id value passes.
 */
package com.melnodex.child.story.ui.frg.buy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.frg.DuoWebViewFrgTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The VIP purchase page as the "me" tab opens it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BuyVipWebFrgNTest {

    @Test
    public void buyVipOpensTheShopPageWithTheDeviceId() {
        // A bare Activity is enough as the launcher; startBuyVip only needs a context to start
        // from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerActivity.startBuyVip(from, "me", 0);
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The fragment transaction and loadUrl call are queued on the paused looper and run only
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = DuoWebViewFrgTest.findWebView(page.getWindow().getDecorView());
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The full URL is the assertion message, so a mismatch shows what was loaded.
        assertTrue(loaded, loaded.startsWith("https://www.shop.example/baby/v1/pay/pages/kids/buyvipv3_friends.php?paymethod=1&did="));
    }
}
