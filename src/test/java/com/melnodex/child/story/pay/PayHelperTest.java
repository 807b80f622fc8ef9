/*
 * Runs two pay flows against the pay server, with the test itself registered on EventBus and a
 * PayObserver attached to MessageCenter, recording what the app broadcasts. Each test creates an
 * order through a blocking network call and hands it to one PayChannelImpl channel. It then gives
 * the paid signal, a WeChat PayResp or the QR dialog's confirm button, and waits by reflection on
 * PayHelper's static retryCounts map until the server polls for that trade id have run out. Only
 * then are the recorded pay results, unlock events and user changes checked, and the observer and
 * subscriber detached.
 */
package com.melnodex.child.story.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageKeys;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.pay.data.PayChannel;
import com.melnodex.games.earlyedu.R;
import com.melnodex.games.earlyedu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import observer.PayObserver;

/**
 * A study order the pay server (stubs/server, started before the tests) leaves unpaid: even when
 * WeChat answers "paid", or the user taps "paid" under the QR code, PayHelper asks the server and the
 * lesson stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    /**
     * Synchronized because events may be delivered off the test thread while PayHelper polls in
     * the background.
     */
    private final List<Object> unlocks = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> infoChanges = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onBuyStudy(MessageEvents3.BuyStudyEvent event) {
        unlocks.add(event);
    }

    @Subscribe
    public void onPayVip(MessageEvents3.PayVipEvent event) {
        unlocks.add(event);
    }

    /** What GameServerActivity.onMsgLogin unlocks the lesson on for a signed-in user. */
    @Subscribe
    public void onInfoChanged(UserEvents.InfoChangedEvent event) {
        infoChanges.add(event);
    }

    @Test
    public void unpaidOrderKeepsTheLessonLocked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
        final List<Boolean> payResults = new ArrayList<>();
        // Records the success flag of each pay result the observer receives.
        PayObserver observer = (channel, success) -> payResults.add(success);
        MessageCenter.getInstance().attach(MessageKeys.OBSERVER_PAY, observer);

        JSONObject order = sync(ApiUrls.createOrder(PayChannel.Wx, 1001L, "open-1", new long[]{12},
                "tester", "study", 12, 3, 0, 0, 1, 0));
        // The trade id keys every later check: the entry activity's statics, the poll counts and
        // the final server query.
        String tid = order.getString("tid");

        // WeChat app pay: the order goes to WeChat (absent here) and WXPayEntryActivity keeps it
        new PayChannelImpl.DefaultChannel().pay(activity, order, true, PayHelper.PAY_TYPE_STUDY);
        assertEquals(tid, WXPayEntryActivity.TRADE_ID);
        assertEquals(PayHelper.PAY_TYPE_STUDY, WXPayEntryActivity.PAY_TYPE);

        // WeChat reports success; PayHelper then polls the server in the background
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        waitForPolls(tid);
        // Idling after the polls end runs any main-thread work they posted before the events are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The observer reports WeChat's success once, yet no unlock event arrives, the user is not
        // VIP, and the server still answers retCode 0 for the trade.
        assertEquals(Collections.singletonList(true), payResults);
        assertTrue(unlocks.isEmpty());
        assertFalse(UserManager.getInstance().isVip());
        assertEquals(0, sync(ApiUrls.checkPayment(tid)).getInt("retCode"));
        MessageCenter.getInstance().detach(MessageKeys.OBSERVER_PAY, observer);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void qrCodePaidTapOnlyAsksTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
        final List<Boolean> payResults = new ArrayList<>();
        PayObserver observer = (channel, success) -> payResults.add(success);
        MessageCenter.getInstance().attach(MessageKeys.OBSERVER_PAY, observer);
        JSONObject order = sync(ApiUrls.createOrder(PayChannel.WxCode, 1001L, "open-1", new long[]{8012},
                "tester", "study", 12, 3, 0, 0, 1, 0));

        new PayChannelImpl.WxCodeChannel().pay(activity, order, true, PayHelper.PAY_TYPE_STUDY);
        // The QR channel shows a dialog; its confirm button is the user's paid tap.
        Dialog qr = ShadowDialog.getLatestDialog();
        qr.findViewById(R.id.bt_confirm).performClick();
        waitForPolls(order.getString("tid"));
        shadowOf(Looper.getMainLooper()).idle();

        // Unlike WeChat's answer, the tap reports no pay result to the observer, and no user
        // change follows.
        assertTrue(payResults.isEmpty());
        assertTrue(unlocks.isEmpty());
        assertTrue(infoChanges.isEmpty());
        MessageCenter.getInstance().detach(MessageKeys.OBSERVER_PAY, observer);
        EventBus.getDefault().unregister(this);
    }

    private static JSONObject sync(NetworkRequest request) {
        // A one-slot array lets the lambda store the result, since it can only capture effectively
        // final locals; requestSync has to call back before returning or the assertion fails.
        final JSONObject[] out = new JSONObject[1];
        NetworkManager2.getInstance().requestSync(request, null, false,
                (NetworkCallbacks.RemoteCallback2<JSONObject>) result -> out[0] = result, null, false);
        assertNotNull("pay server stand-in answers", out[0]);
        return out[0];
    }

    @SuppressWarnings("unchecked")
    private static void waitForPolls(String tid) throws Exception {
        // retryCounts is a static map from trade id to polls left, read directly on each pass.
        Field f = PayHelper.class.getDeclaredField("retryCounts");
        f.setAccessible(true);
        Map<String, Integer> counts = (Map<String, Integer>) f.get(null);
        // Checks every 200 ms for up to 20 s; a missing entry means polling for that id has not
        // begun, and only a count at or below zero ends the wait.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Integer left = counts.get(tid);
            if (left != null && left <= 0) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("server polls did not end");
    }
}
