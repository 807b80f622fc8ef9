/*
 * Pay channels for orders the pay server created: WeChat app pay, WeChat QR code pay and Alipay.
 * Each pay call first reads the order id through orderId. A missing id or missing channel data
 * goes to fail, which shows a toast and passes a false result to PayHelper.handlePayResult. The QR
 * code and Alipay channels then ask the server on a NET-priority thread through
 * PayHelper.pollServerResult, while the WeChat app channel passes the order to WxPayHelper.
 */
package com.melnodex.child.story.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.pay.data.PayChannel;
import com.melnodex.child.story.ui.view.popup.WxPayQrDialog;
import com.melnodex.core.thread.ThreadManager;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;

import org.json.JSONObject;

import app.util.WxPayHelper;

/** The pay channels PayHelper picks from. Whether an order is paid is always asked of the pay server. */
public class PayChannelImpl {

    /** The order id of a created order, or "" when the server made none. */
    static String orderId(JSONObject order) {
        // An absent retCode counts as 200, so such an order is still read. Any other code, or a
        // null order, yields the empty id; for example, retCode 500 gives "".
        if (order == null || JsonUtils2.getInt(order, "retCode", 200) != 200) {
            return "";
        }
        return JsonUtils2.getString(order, "tid", "");
    }

    /**
     * Shared failure path: it shows the order-fail toast, then reports a false result with the tid
     * that was read, which may be empty.
     */
    static void fail(PayChannel channel, String tid, boolean isUser, int payType) {
        ToastUtil.show(App.getInstance().getString(R.string.pay_order_fail));
        PayHelper.handlePayResult(channel, tid, false, isUser, payType);
    }

    /** WeChat app pay through WxPayHelper; WeChat answers in WXPayEntryActivity. */
    public static class DefaultChannel implements IPayChannel {
        /**
         * Set by checkAvailable and reused by pay; pay creates its own helper when checkAvailable
         * has not run on this instance.
         */
        private WxPayHelper helper;

        @Override
        public boolean checkAvailable(Activity activity) {
            // Each check makes a new helper, replacing any earlier one.
            helper = WxPayHelper.create(activity);
            if (helper.isInstalled()) {
                return true;
            }
            ToastUtil.show(App.getInstance().getString(R.string.pay_channel_unable));
            return false;
        }

        @Override
        public void pay(Activity activity, JSONObject order, boolean isUser, int payType) {
            String tid = orderId(order);
            if (StringUtils.isEmpty(tid)) {
                fail(PayChannel.Wx, tid, isUser, payType);
                return;
            }
            if (helper == null) {
                helper = WxPayHelper.create(activity);
            }
            // From here the result arrives outside this class; unlike the other two channels, this
            // one starts no server poll.
            helper.pay(order, isUser, payType);
        }

        /**
         * Empty: this channel holds nothing to release when the server makes no order.
         */
        @Override
        public void onOrderFailed() {
        }
    }

    /** WeChat native pay: the order's code URL as a QR code, scanned with WeChat on any phone. */
    public static class WxCodeChannel implements IPayChannel {
        @Override
        public boolean checkAvailable(Activity activity) {
            // Needs only a live activity to host the QR dialog; no app has to be installed on this
            // device.
            return activity != null && !activity.isFinishing();
        }

        @Override
        public void pay(Activity activity, JSONObject order, final boolean isUser, final int payType) {
            final String tid = orderId(order);
            // A missing codeurl fails the order even when the tid is present.
            String codeUrl = JsonUtils2.getString(order, "codeurl", "");
            if (StringUtils.isEmpty(tid) || StringUtils.isEmpty(codeUrl)) {
                fail(PayChannel.WxCode, tid, isUser, payType);
                return;
            }
            // The dialog's two buttons decide the next step: confirm starts a server poll, and
            // cancel reports failure.
            WxPayQrDialog.show(activity, codeUrl, new WxPayQrDialog.PayCallback() {
                @Override
                public void onConfirm() {
                    // "paid" only starts the server check; the server's answer unlocks
                    ThreadManager.execute(ThreadManager.ThreadPriority.NET, new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the NET-priority pool, off the dialog's callback thread.
                            PayHelper.pollServerResult(tid, isUser, payType);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // Cancel reports a failed result at once, without a server check.
                    PayHelper.handlePayResult(PayChannel.WxCode, tid, false, isUser, payType);
                }
            });
        }

        @Override
        public void onOrderFailed() {
        }
    }

    /** Alipay: the order's pay link opened in the Alipay app, then the server is asked. */
    public static class AliChannel implements IPayChannel {
        /**
         * Package whose presence decides whether the Alipay app is installed.
         */
        private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

        @Override
        public boolean checkAvailable(Activity activity) {
            try {
                // Throws NameNotFoundException when the package is absent, which is the
                // not-installed path below.
                activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                ToastUtil.show(App.getInstance().getString(R.string.pay_channel_unable));
                return false;
            }
        }

        @Override
        public void pay(Activity activity, JSONObject order, final boolean isUser, final int payType) {
            final String tid = orderId(order);
            String link = JsonUtils2.getString(order, "orderinfo", "");
            // The link must contain "://" to be opened as a URI; without it the order fails before
            // any intent is sent.
            if (StringUtils.isEmpty(tid) || !link.contains("://")) {
                fail(PayChannel.Ali, tid, isUser, payType);
                return;
            }
            try {
                // Any error while starting the view intent, such as no app able to handle the
                // link, fails the order and skips polling.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Exception e) {
                fail(PayChannel.Ali, tid, isUser, payType);
                return;
            }
            // Polling starts right after the intent is sent, not when the user returns from
            // Alipay.
            ThreadManager.execute(ThreadManager.ThreadPriority.NET, new Runnable() {
                @Override
                public void run() {
                    PayHelper.pollServerResult(tid, isUser, payType);
                }
            });
        }

        @Override
        public void onOrderFailed() {
        }
    }
}
