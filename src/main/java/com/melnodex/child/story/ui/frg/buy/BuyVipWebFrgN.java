/*
 * Runs a VIP purchase page inside a web view and turns the page's bridge calls into native
 * payments. handleBridgeCall parses a JSON payload into a goods id, a channel and a contract flag.
 * If the channel is unknown, it first asks the user to pick one, then hands off to startPurchase.
 * startPurchase resolves the channel and runs UserManager's login check for it, and either
 * callback then starts the payment through PayHelper with the inherited stat fields. The pay
 * observer is attached on every resume and detached when the page calls the buycoin method.
 */
package com.melnodex.child.story.ui.frg.buy;

import android.os.Bundle;
import android.util.Log;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageKeys;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.pay.PayHelper;
import com.melnodex.child.story.pay.data.PayChannel;
import com.melnodex.child.story.ui.view.popup.PopupDialogs;
import com.melnodex.core.utils.JsonUtils2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import callback.Callback2;

public class BuyVipWebFrgN extends BaseBuyFrg {

    /**
     * Both callbacks passed to checkLoginForPay start the same payment with the same arguments.
     * The channel they use is the one returned by resolveChannel, not the raw argument.
     */
    private void startPurchase(final PayChannel channel, final long gid, final boolean isContract) {
        final PayChannel payChannel = resolveChannel(channel);
        UserManager.getInstance().checkLoginForPay(getHostActivity(), payChannel, new Callback2<DuoUser>() {
            @Override
            public DuoUser onResult(DuoUser p0, Object p1) {
                PayHelper.startPayWithLoginCheck(getHostActivity(), payChannel, gid, statFrom, statRid, statSource, statExtra);
                return null;
            }
        }, (user, data) -> onPurchaseResult(payChannel, gid, user, data));
    }

    /**
     * Stores the source tag under frm and the resource id under frmrid, and always sets showstatus
     * to false.
     */
    public static BuyVipWebFrgN newInstance(String from, int rid) {
        BuyVipWebFrgN fragment = new BuyVipWebFrgN();
        Bundle bundle = new Bundle();
        bundle.putString("frm", from);
        bundle.putInt("frmrid", rid);
        bundle.putBoolean("showstatus", false);
        fragment.setArguments(bundle);
        Log.i("BuyVipWebFrgN", from + "  " + rid);
        return fragment;
    }

    @Override
    protected String buildPayUrl(DuoUser duoUser) {
        // Renders the user into a JavaScript call for the page. String fields are wrapped in
        // single quotes, while hasVipAccess goes in as a bare true or false, e.g. a user u1 with
        // access gives request('u1','<icon>',true,'<vipTime>').
        return "javascript:request('" + duoUser.getUnionId() + "','" + duoUser.getIcon() + "'," + duoUser.hasVipAccess() + ",'" + duoUser.getVipTime() + "')";
    }

    @Override
    protected String getUrl() {
        return "https://www.shop.example/baby/v1/pay/pages/kids/buyvipv3_friends.php?paymethod=1";
    }

    @Override
    protected String getExtraParams() {
        return "";
    }


    /**
     * Delivered on the main thread by EventBus; reloads the page so it reflects the coin purchase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyCoin(MessageEvents3.BuyCoinEvent event) {
        Logger.d("TAG", "onBuyCoin");
        refreshPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached again on every resume, which undoes the detach done for the buycoin method.
        MessageCenter.getInstance().attach(MessageKeys.OBSERVER_PAY, payObserver);
    }
    
    @Override
    protected void handleBridgeCall(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            int gid = JsonUtils2.getInt(obj, "gid", 0);
            // A missing or zero gid defaults to 0 and ends the call with no purchase.
            if (gid == 0) return;
            String channel = JsonUtils2.getString(obj, "channel", "");
            // Any positive isContract value counts as true; a missing key reads as 0, so false.
            boolean isContract = JsonUtils2.getInt(obj, "isContract", 0) > 0;
            PayChannel payChannel = PayChannel.parse(channel);
            // When the channel string does not parse, a channel picker is shown anchored on
            // rootView, and the purchase resumes with the channel the user selects.
            if (payChannel == null) {
                PopupDialogs.create(getHostActivity(), new PopupDialogs.ChannelSelectListener() {
                    @Override
                    public void onChannelSelected(PayChannel newChannel) {
                        startPurchase(newChannel, gid, isContract);
                    }
                }).show(rootView);
            } else {
                startPurchase(payChannel, gid, isContract);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void handleMethodCall(String method) {
        Logger.d("TAG", "method: " + method);
        // Only the exact method name buycoin detaches the pay observer; every other method is just
        // logged.
        if (method.equals("buycoin")) {
            MessageCenter.getInstance().detach(MessageKeys.OBSERVER_PAY, payObserver);
        }
    }

    /**
     * Second callback of the login check; it starts the same payment as the first and always
     * returns null.
     */
    private DuoUser onPurchaseResult(PayChannel channel, long gid, DuoUser u, Object data) {
        PayHelper.startPayWithLoginCheck(getHostActivity(), channel, gid, statFrom, statRid, statSource, statExtra);
        return null;
    }

}
