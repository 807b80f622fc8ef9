/*
 * Handles in-app payment: it builds a channel object from a PayChannel value, asks the server to
 * create an order, and passes the server's JSON reply to that channel's pay method. After a
 * channel reports back, handlePayResult notifies pay observers and posts events, then
 * pollServerResult keeps asking the server whether the order is settled and updates VIP state or
 * study purchases. syncOrder polls a signing request the same way and, on success, chains into
 * pollServerResult with the returned tid. Both loops block on sleeps and synchronous requests, so
 * they run on ThreadManager's NET pool. They share the static retryCounts map, where a result
 * callback ends its loop by setting the count for its key to 0.
 */
package com.melnodex.child.story.pay;

import android.app.Activity;
import android.util.Log;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.StudyBean;
import com.melnodex.child.story.messagemgr.MessageCenter;
import com.melnodex.child.story.messagemgr.MessageKeys;
import com.melnodex.child.story.messagemgr.events.MessageEvents3;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.pay.data.PayChannel;
import com.melnodex.child.story.pay.data.PayOrder;
import com.melnodex.child.story.util.UserTaskCenterMgr;
import com.melnodex.core.thread.ThreadManager;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import observer.PayObserver;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayHelper {

    /**
     * Payment kinds passed as payFlags. pollServerResult tests PAY_TYPE_STUDY by equality first
     * and otherwise checks only the lowest bit, so only VIP (1) and ALBUM (3) reach the VIP
     * branch.
     */
    public static final int PAY_TYPE_VIP = 1;
    public static final int PAY_TYPE_DUO = 2;
    public static final int PAY_TYPE_ALBUM = 3;
    public static final int PAY_TYPE_SINGLE = 4;
    public static final int PAY_TYPE_STUDY = 5;

    private static final String logTag = "c";
    private static int payType;
    /**
     * Order awaiting a sync; clearPendingOrder reads it and clearPendingOrder2 resets it.
     */
    private static PayOrder pendingOrder;
    /**
     * Remaining poll attempts, keyed by order id or, in the sync chain, by tid. Each loop
     * decrements its own entry after a request, and a result callback sets it to 0 to stop.
     * Entries stay in the map after their loop ends.
     */
    private static HashMap<String, Integer> retryCounts = new HashMap<String, Integer>();

    /**
     * 支付完成后轮询服务器，同步服务器数据
     *  @param orderId     订单号
     * @param refreshUser 是否刷新用户信息
     * @param payFlags      支付类型标记
     */
    public static void pollServerResult(final String orderId, final boolean refreshUser, final int payFlags) {
        // Five attempts. The sleep below grows 200 ms per attempt (500, 700, 900, 1100, 1300 ms),
        // about 4.5 s of waiting before counting the requests themselves.
        retryCounts.put(orderId, 5);
        while (retryCounts.get(orderId) > 0) {
            try {
                Thread.sleep(500 + (5 - retryCounts.get(orderId)) * 200);
            } catch (InterruptedException e) {
            }
            Logger.d("pay", "尝试同步服务数据：" + String.valueOf(retryCounts.get(orderId)));
            NetworkRequest request = ApiUrls.checkPayment(orderId);
            // The loop relies on this call finishing before the decrement below. When the callback
            // has set the count to 0, the decrement makes it -1 and polling stops. A null result
            // or a network error leaves the count unchanged, so that attempt is simply used up.
            NetworkManager2.getInstance().requestSync(request, null,
                    false,
                    new NetworkCallbacks.RemoteCallback<JSONObject>() {
                        @Override
                        public void onRemoteStart() {
                        }

                        @Override
                        public void onRemoteResult(JSONObject result) {
                            if (result != null) {
                                int errCode = JsonUtils2.getInt(result, "retCode", 0);
                                // retCode 0, which is also the default when the key is absent,
                                // means the server has no final state yet. Returning keeps the
                                // count, so the next attempt still runs.
                                if (errCode == 0) {
                                    return;
                                }
                                // Any other code is final, so polling ends whatever the outcome.
                                retryCounts.put(orderId, 0);
                                if (errCode == 200) {
                                    Logger.d("pay", "支付成功");
                                    // Study is tested before the bit check because 5 also has bit
                                    // 1 set. The list stays empty when the reply has no list
                                    // array.
                                    if (payFlags == PAY_TYPE_STUDY) {
                                        JSONArray list_json_array = JsonUtils2.getJSONArray(result, "list");
                                        List<StudyBean> list = new ArrayList<StudyBean>();
                                        if (list_json_array != null) {
                                            list = GsonHelper.getGson().fromJson(list_json_array.toString(), new TypeToken<List<StudyBean>>() {
                                            }.getType());
                                        }
                                        UserTaskCenterMgr.refreshTasks();
                                        EventBus.getDefault().post(new MessageEvents3.BuyStudyEvent(list));
                                    } else if((payFlags & 1) != 0)
                                    {
                                        // Reached for VIP (1) and album (3); duo (2) and single
                                        // (4) succeed without any local update here. The local
                                        // user is marked VIP at once and then refreshed from the
                                        // server.
                                        DuoUser user = UserManager.getInstance().getCurrentUser();
                                        if (user != null) {
                                            user.setVip(1);
                                        }
                                        EventBus.getDefault().post(new MessageEvents3.PayVipEvent());
                                        UserManager.getInstance().refreshUserInfo(refreshUser);
                                    }
                                } else if (errCode > 0 && errCode < 199) {
                                    // Codes 1 to 198 are shown as incomplete. Codes 199, above
                                    // 200, or negative fall through to the failure toast.
                                    ToastUtil.showLong("支付未完成");
                                    Logger.d("pay", "支付未完成");
                                } else {
                                    ToastUtil.showLong(getString2(R.string.pay_fail));
                                    Logger.d("pay", "支付失败:" + JsonUtils2.getString(result, "errMsg", "未知错误"));
                                }
                            }

                        }
                    },
                    new NetworkCallbacks.ErrorCallback() {
                        @Override
                        public void onError(HttpError error) {                        }
                    },
                    true);
            int t = retryCounts.get(orderId) - 1;
            retryCounts.put(orderId, t);
        }
    }

    /**
     * Confirms an order with the server off the main thread, returning at once for a null order or
     * an empty order id. The parameter shadows the static field of the same name, so only the
     * argument is used.
     */
    public static void syncOrder(PayOrder pendingOrder) {
        if (pendingOrder == null || StringUtils.isEmpty(pendingOrder.getOrderId())) {
            return;
        }
        final PayOrder order = pendingOrder;
        final String orderId = order.getOrderId();
        ToastUtil.showLong("正在同步数据，请稍候");
        ThreadManager.execute(
                ThreadManager.ThreadPriority.NET, new Runnable() {
                    @Override
                    public void run() {
                        // Wx orders get a single attempt, other channels five, each after a fixed
                        // 500 ms sleep.
                        if (order.getChannel() == PayChannel.Wx) {
                            retryCounts.put(orderId, 1);
                        } else {
                            retryCounts.put(orderId, 5);
                        }
                        while (retryCounts.get(orderId) > 0) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                            Logger.d("pay", "尝试同步服务数据：" + String.valueOf(retryCounts.get(orderId)));
                            // The last argument is true only on the final attempt (count 1). For
                            // Wx that is the first and only request; for other channels it is the
                            // fifth.
                            NetworkRequest request = ApiUrls.requestCsign(order.getChannel(), orderId, retryCounts.get(orderId) == 1);
                            NetworkManager2.getInstance().requestSync(request, null,
                                    false,
                                    new NetworkCallbacks.RemoteCallback<JSONObject>() {
                                        @Override
                                        public void onRemoteStart() {
                                        }

                                        @Override
                                        public void onRemoteResult(JSONObject result) {
                                            if (result != null) {
                                                Logger.d("sync_debug", "response::" + result.toString());      //服务器返回的结果集
                                                int errCode = JsonUtils2.getInt(result, "retCode", 0);
                                                if (errCode == 0) {
                                                    // retCode 0 leaves the count, so polling continues.
                                                    // The user is told the data is not synced only on
                                                    // the last attempt.
                                                    if (retryCounts.get(orderId) == 1) {
                                                        ToastUtil.showLong("数据未同步成功，请稍候");
                                                    }
                                                    return;
                                                }
                                                retryCounts.put(orderId, 0);
                                                if (errCode == 200) {
                                                    // A 200 reply must carry a tid. syncServiceData then
                                                    // polls checkPayment with that tid on this same
                                                    // background thread, so this loop waits up to about
                                                    // 4.5 s more before its own decrement runs.
                                                    String tid = JsonUtils2.getString(result, "tid", "");
                                                    if (!StringUtils.isEmpty(tid)) {
                                                        ToastUtil.showLong("签约成功");
                                                        syncServiceData(tid, order.isRefreshUser());
                                                    } else {
                                                        ToastUtil.showLong("数据异常，请稍后重试");
                                                    }
                                                } else {
                                                    ToastUtil.showLong("支付未完成");
                                                }
                                            }
                                        }
                                    },
                                    new NetworkCallbacks.ErrorCallback() {
                                        @Override
                                        public void onError(HttpError error) {
                                            // The count is left unchanged, so any remaining
                                            // attempts still run after this toast.
                                            ToastUtil.showLong("服务访问异常，请检查网络设置或稍后查看结果");
                                        }
                                    },
                                    true);
                            int t = retryCounts.get(orderId) - 1;
                            retryCounts.put(orderId, t);
                        }
                    }
                });

    }

    /**
     * Marks VIP locally and broadcasts the change. With isVip true it sets the flag on the current
     * user object; otherwise it goes through UserManager.setVipFlag. Pay observers are notified
     * with fromSyncOpt as the success value.
     */
    public static void onPaySuccess(PayChannel channel, String orderId, boolean fromSyncOpt, boolean isVip, int payFlags)
    {
        if(isVip)
        {
            UserManager.getInstance().getCurrentUser().setVip(1);
        }
        else
        {
            UserManager.getInstance().setVipFlag(1);
        }
        EventBus.getDefault().post(new MessageEvents3.PayVipEvent());
        notifyPayObservers(channel, fromSyncOpt);
        EventBus.getDefault().post(new UserEvents.InfoChangedEvent());

    }

    /**
     * Called after a channel reports its result. Failure only notifies observers with false.
     * Success notifies with true, posts InfoChangedEvent and starts polling the server.
     */
    public static void handlePayResult(PayChannel channel, final String orderId, boolean success, final boolean refreshUser, final int payFlags) {
        if (!success) {
            notifyPayObservers(channel, success);
            return;
        }
        notifyPayObservers(channel, success);
        EventBus.getDefault().post(new UserEvents.InfoChangedEvent());
        // 在后台线程轮询服务端支付结果
        if (Thread.currentThread().getId() == App.getMainThreadId()) {
            // pollServerResult sleeps and blocks on requests, so a call from the main thread moves
            // to the NET pool. Calls from other threads poll in place and hold that thread for the
            // whole loop.
            ThreadManager.execute(
                    ThreadManager.ThreadPriority.NET, new Runnable() {
                        @Override
                        public void run() {
                            pollServerResult(orderId, refreshUser, payFlags);
                        }
                    });
        } else {
            pollServerResult(orderId, refreshUser, payFlags);
        }


    }


    /**
     * Ali and WxCode get their own implementations. Every other channel, Wx included, falls back
     * to DefaultChannel, so the result is never null.
     */
    private static IPayChannel createChannel(PayChannel channel) {
        IPayChannel channelImpl=null;
        if (channel == PayChannel.Ali) {
            channelImpl=new PayChannelImpl.AliChannel();
        } else if (channel == PayChannel.WxCode) {
            channelImpl=new PayChannelImpl.WxCodeChannel();
        } else {
            channelImpl=new PayChannelImpl.DefaultChannel();
        }
        return channelImpl;
    }

    /**
     * Creates a server order for one resource; on the reply, the channel implementation starts the
     * payment with the order JSON. Returns without any request if the channel reports itself
     * unavailable for this activity.
     */
    private static void startPay(final Activity activity, final PayChannel channel, final long resId, final String ver, final int payType_All1, final int payType_All2, int source) {

        final IPayChannel channelImpl = createChannel(channel);
        if (channelImpl == null) {
            ToastUtil.show(getString2(R.string.pay_channel_unable));
            return;
        }
        if (!channelImpl.checkAvailable(activity)) {
            return;
        }

        final DuoUser user = UserManager.getInstance().getCurrentUser();
        // isVip here only means a user is logged in; it is passed through to the channel's pay
        // call.
        final boolean isVip = user != null && user.isLogin();
        NetworkRequest request = ApiUrls.createOrder(channel, user.getUid(), user.getOpenId(), resId, user.getName(), ver, payType_All1, payType_All2, source);
        // A null request means createOrder could not build one, and it is shown as a payment
        // failure.
        if (request == null) {
            ToastUtil.show(getString2(R.string.pay_fail));
            return;
        }
        NetworkManager2.getInstance().request(request, null,
                false,
                new NetworkCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                        ToastUtil.show(getString2(R.string.pay_order_start));
                    }

                    @Override
                    public void onRemoteResult(JSONObject result) {
                        Log.i(logTag, "pay: " + result);
                        JsonUtils2.getInt(result, "retCode", 0);
                        // The reply is handed over whatever its retCode. The fourth argument is 1
                        // here, while startAlbumPay passes 5.
                        channelImpl.pay(activity, result, isVip,1);
                    }
                },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        ToastUtil.show(getString2(R.string.pay_order_fail));
                        // Lets the channel react to the failed order request after the toast.
                        channelImpl.onOrderFailed();
                    }
                },
                true, false);
    }
    /**
     * Returns true only when a pending order with an id exists. It then starts the background sync
     * and drops the reference at once, so a second call returns false.
     */
    public static boolean clearPendingOrder() {
        if (pendingOrder == null || StringUtils.isEmpty(pendingOrder.getOrderId())) {
            return false;
        }
        syncOrder(pendingOrder);
        clearPendingOrder2();
        return true;
    }

    /**
     * Same flow as startPay, but for an album. The id is sent as a one-element array with type and
     * duration, and the channel always gets true as its third argument and 5 as its fourth.
     */
    public static void startAlbumPay(final Activity activity, final PayChannel channel, final long id, final String ver, final int payType_All1, final int payType_All2, final int source,final int type, final int duration) {
        final IPayChannel channelImpl = createChannel(channel);
        if (channelImpl == null) {
            ToastUtil.show(getString2(R.string.pay_channel_unable));
            return;
        }
        if (!channelImpl.checkAvailable(activity)) {
            return;
        }
        DuoUser user = UserManager.getInstance().getCurrentUser();

        NetworkRequest request = ApiUrls.createOrder(channel,
                user.getUid(), user.getOpenId(), new long[]{id}, user.getName(), ver, payType_All1, payType_All2,source,0, type, duration);
        if (request == null) {
            ToastUtil.show(getString2(R.string.pay_fail));
            return;
        }
        NetworkManager2.getInstance().request(request, null,
                false,
                new NetworkCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                        ToastUtil.show(getString2(R.string.pay_order_start));
                    }

                    @Override
                    public void onRemoteResult(JSONObject result) {
                        final int errCode = JsonUtils2.getInt(result, "retCode", 0);
                        // 3002 means the resource was already bought, so no payment is started.
                        if (errCode == 3002) {
                            ToastUtil.showLong("您已购买该资源");
                        } else {
                            Logger.d(logTag, "album: " + result);
                            channelImpl.pay(activity, result, true, 5);
                        }
                    }
                },
                new NetworkCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpError error) {
                        ToastUtil.show(getString2(R.string.pay_order_fail));
                        channelImpl.onOrderFailed();
                    }
                },
                true,false);

    }
    /**
     * Starts login with no callback when nobody is logged in, then calls startPay right away in
     * either case. startPay reads the current user again when it runs.
     */
    public static void startPayWithLoginCheck(final Activity activity, final PayChannel channel, final long resId, final String ver, final int paytype_All1, final int payType_All2,int source) {
        DuoUser user=UserManager.getInstance().getCurrentUser();
        boolean isVip=user!=null && user.isLogin();
        if (!isVip) {
            UserManager.getInstance().login(activity, null);
        }
        startPay(activity, channel, resId, ver, paytype_All1, payType_All2,source);
    }

    /**
     * Polls with payFlags 1 (PAY_TYPE_VIP), so a 200 reply takes the VIP branch. Like
     * pollServerResult, it blocks the caller.
     */
    public static void syncServiceData(String orderId, boolean refreshUser) {
        pollServerResult(orderId, refreshUser, 1);
    }

    public static void clearPendingOrder2() {
        pendingOrder = null;
    }

    /**
     * Passes channel and success to PayObserver.onPayResult through MessageCenter under the
     * OBSERVER_PAY key.
     */
    public static void notifyPayObservers(final PayChannel channel, final boolean success) {
        MessageCenter.getInstance().notifyObservers(MessageKeys.OBSERVER_PAY, new MessageCenter.MessageObserver<PayObserver>() {
            @Override
            public void call() {
                observer.onPayResult(channel, success);
            }
        });
    }

    /**
     * Resolves a string resource through the application instance, so callers need no Activity.
     */
    private static String getString2(int res) {
        return App.getInstance().getResources().getString(res);
    }

}
