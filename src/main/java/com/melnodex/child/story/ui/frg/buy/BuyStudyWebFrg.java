/*
 * Opens the course or album shop page for one item, with id and source in the page URL, and turns
 * the page's buy message into a study order. handleBridgeCall reads gid, type, duration and
 * channel, asks for a channel when none is valid, and then startPurchase checks login before
 * calling PayHelper.startAlbumPay with the statistics from the arguments. A coin purchase reloads
 * the page.
 */
package com.melnodex.child.story.ui.frg.buy;

import android.os.Bundle;

import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.pay.PayHelper;
import com.melnodex.child.story.pay.data.PayChannel;
import com.melnodex.child.story.ui.view.popup.PopupDialogs;
import com.melnodex.core.utils.JsonUtils2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import callback.Callback2;

/** The shop page of one course or album: the page's buy request becomes a study order (PayHelper.startAlbumPay). */
public class BuyStudyWebFrg extends BaseBuyFrg {
    /**
     * Used only to supply the default order type.
     */
    private CommonBean bean;

    public static BuyStudyWebFrg newInstance(CommonBean bean, int fromType) {
        BuyStudyWebFrg fragment = new BuyStudyWebFrg();
        Bundle bundle = new Bundle();
        bundle.putString("frm", "study");
        // This id becomes statRid, which is both the page's id parameter and the default gid.
        bundle.putInt("frmrid", bean == null ? 0 : bean.id);
        bundle.putInt("frmpid", fromType);
        bundle.putBoolean("showstatus", true);
        fragment.setArguments(bundle);
        fragment.bean = bean;
        return fragment;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.BUY_ALBUM_STUDY;
    }

    @Override
    protected String getExtraParams() {
        // For example statRid 12 and statSource 3 give "&id=12&fromtype=3".
        return "&id=" + statRid + "&fromtype=" + statSource;
    }

    @Override
    protected String buildPayUrl(DuoUser duoUser) {
        // Calls the page's request() with the union id, the icon, the VIP flag as a bare boolean
        // and the VIP time, the strings in single quotes.
        return "javascript:request('" + duoUser.getUnionId() + "','" + duoUser.getIcon() + "'," + duoUser.hasVipAccess() + ",'" + duoUser.getVipTime() + "')";
    }

    /** data: {"gid", "channel", "type", "duration"}; gid defaults to the page's item. */
    @Override
    protected void handleBridgeCall(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // A gid of 0 or less in the JSON falls back to the page's item; if both are 0, no
            // order is made.
            final long gid = JsonUtils2.getLong(obj, "gid") > 0 ? JsonUtils2.getLong(obj, "gid") : statRid;
            if (gid <= 0) return;
            final int type = JsonUtils2.getInt(obj, "type", bean == null ? 0 : bean.type);
            final int duration = JsonUtils2.getInt(obj, "duration", 0);
            PayChannel channel = PayChannel.parse(JsonUtils2.getString(obj, "channel", ""));
            // A missing or unknown channel makes the user pick one in a popup anchored at the root
            // view.
            if (channel == null) {
                PopupDialogs.create(getHostActivity(), new PopupDialogs.ChannelSelectListener() {
                    @Override
                    public void onChannelSelected(PayChannel newChannel) {
                        startPurchase(newChannel, gid, type, duration);
                    }
                }).show(rootView);
            } else {
                startPurchase(channel, gid, type, duration);
            }
        } catch (Exception e) {
        }
    }

    private void startPurchase(PayChannel channel, final long gid, final int type, final int duration) {
        // The channel is resolved before the login check, so the WeChat install check is done
        // first.
        final PayChannel payChannel = resolveChannel(channel);
        UserManager.getInstance().checkLogin(getHostActivity(), new Callback2<DuoUser>() {
            @Override
            public DuoUser onResult(DuoUser user, Object extra) {
                // If login gives no user, no order is made.
                if (user != null) {
                    PayHelper.startAlbumPay(getHostActivity(), payChannel, gid, statFrom, statRid, statSource, statExtra, type, duration);
                }
                return user;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyCoin(MessageEvents3.BuyCoinEvent event) {
        refreshPage();
    }
}
