/*
 * Opens GameDetailActivity for a paid game through its start method, then drives the buy link
 * through the WebViewClient, the parent-check popup and the buy page. answer solves the popup's
 * question: it takes the first two numbers in its text, multiplies them and taps the grid option
 * equal to the product, or the first unequal option when a wrong answer is wanted. findWebView and
 * option search view trees depth-first, returning the first WebView, or the first non-empty
 * TextView text.
 */
package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.games.earlyedu.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The course page of a game not yet bought: buying goes through the parent check, never into the game. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameDetailActivityTest {

    private static GameDetailActivity openPaidGame() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonBean game = new CommonBean();
        game.id = 8012;
        game.name = "比大小";
        game.type = 1;
        game.payStatus = 1;
        game.price = 600;
        game.vipPrice = 300;
        game.originalPrice = 900;
        // Starting from a real host activity means the intent under test is the one start builds;
        // the prices reappear in the page URL.
        GameDetailActivity.start(host, game);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
    }

    public static void answer(PopupWindow popup, boolean right) {
        View content = popup.getContentView();
        String question = ((TextView) content.findViewById(R.id.tv_ques)).getText().toString();
        // Takes two digit runs separated by non-digits: a question reading "7 x 8 = ?" gives 7 and
        // 8, product 56.
        Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)").matcher(question);
        assertTrue(question, m.find());
        int product = Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2));
        GridView grid = content.findViewById(R.id.gv_options);
        for (int i = 0; i < grid.getCount(); i++) {
            // A fresh cell is built from the adapter just to read its text; the click goes through
            // performItemClick with a null view.
            View cell = grid.getAdapter().getView(i, null, grid);
            // Comparing with right picks the matching cell for a right answer and the first other
            // cell for a wrong one; when no cell qualifies nothing is clicked and no assertion
            // fails.
            if (option(cell).equals(String.valueOf(product)) == right) {
                grid.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    private static String option(View cell) {
        // Text is trimmed; a TextView with empty text is passed over by the parent loop, which
        // goes on to later children.
        if (cell instanceof TextView) return ((TextView) cell).getText().toString().trim();
        for (int i = 0; cell instanceof ViewGroup && i < ((ViewGroup) cell).getChildCount(); i++) {
            String s = option(((ViewGroup) cell).getChildAt(i));
            if (!s.isEmpty()) return s;
        }
        return "";
    }

    @Test
    public void buyingAPaidGameNeedsTheParentAndOpensTheBuyPageOnly() {
        GameDetailActivity page = openPaidGame();
        WebView web = page.findViewById(R.id.webview_window);
        // The page URL carries isbuy=0 and the bean's price, vipPrice and originalPrice.
        assertEquals("http://www.kidsapp.example/baby/v1/pay/pages/games/buygame.php?isbuy=0&id=8012&price=600&vprice=300&oriprice=900",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("课程介绍", ((TextView) page.findViewById(R.id.tv_fragment_title)).getText().toString());

        // The bridge link is fed straight to the WebViewClient, as a tap in the page would do.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://buystudy?data=");
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow check = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(check.isShowing());
        // A wrong answer starts nothing, and the same popup must still take the second answer.
        answer(check, false);
        assertNull(shadowOf(page).getNextStartedActivity());

        answer(check, true);
        Intent next = shadowOf(page).getNextStartedActivity();
        // The right answer starts exactly one activity, the buy page, carrying the game's bean.
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8012, CommonBean.fromBundle(next.getBundleExtra(ContainerActivity.PARAM_BEAN)).id);
        assertNull(shadowOf(page).getNextStartedActivity());
        ContainerActivity buyPage = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView buyWeb = findWebView(buyPage.getWindow().getDecorView());
        // The buy page's WebView is found by search, and its URL must end with the game id and
        // fromtype=3.
        assertTrue(shadowOf(buyWeb).getLastLoadedUrl(), shadowOf(buyWeb).getLastLoadedUrl().endsWith("&id=8012&fromtype=3"));

        // A bought lesson closes the detail page.
        EventBus.getDefault().post(new MessageEvents3.BuyStudyEvent(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
