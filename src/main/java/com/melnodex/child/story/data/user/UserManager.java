/*
 * Holds the signed-in DuoUser for the whole app. It is restored from prefs on first access and
 * replaced whenever the user server answers a sign-in or a refresh. Every server call goes through
 * post(). Answers are read by parseUser, which needs retCode 200 and a logged-in user, and setUser
 * keeps the result in memory and in prefs. VIP comes from the user's flag or from an unexpired
 * device VIP date kept apart in prefs. Changes are announced on the EventBus, where the instance
 * also listens so it can refresh once after the network returns.
 */
package com.melnodex.child.story.data.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.Prefs;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.messagemgr.events.MemoryEvents;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.pay.data.PayChannel;
import com.melnodex.child.story.ui.view.popup.LoginDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.Map;

import callback.Callback1;
import callback.Callback2;

/** The signed-in user (kept in prefs under "key_cur_user"), sign-in, sign-out and VIP state. */
public class UserManager {
    private static final String TAG = "UserManager";
    static final String KEY_CUR_USER = "key_cur_user";
    /**
     * Holds the device VIP end date as yyyy-MM-dd text; updateVip sets it and a successful bindVip
     * removes it.
     */
    static final String KEY_LOCAL_VIP_TIME = "key_local_vip_time";

    private static UserManager instance;
    private DuoUser user;
    /**
     * True once the user has come from the server in this process; it limits
     * onMsg_NetworkStateChanged to a single refresh.
     */
    private boolean refreshed;

    private UserManager() {
        user = DuoUser.fromJsonString(Prefs.getString(KEY_CUR_USER, ""));
        // A stored record that is not logged in is dropped, so a non-null user here always passed
        // isLogin().
        if (user != null && !user.isLogin()) {
            user = null;
        }
        // The guard matters because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public DuoUser getCurrentUser() {
        return user;
    }

    public boolean isLogin() {
        return user != null && user.isLogin();
    }

    /** VIP as the server last reported it: the user's flag or a device VIP the server granted. */
    public boolean isVip() {
        return (user != null && user.isVip()) || isLocalVip();
    }

    /** A device VIP period granted by the server before (or without) sign-in, not yet expired. */
    public boolean isLocalVip() {
        String time = getLocalVipTime();
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        try {
            // The end date stays valid through its whole day: it counts while its midnight is not
            // more than 24 hours before now. A date for day D therefore holds until midnight at
            // the start of day D+1. An unparseable value counts as no VIP.
            return !new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(time)
                    .before(new java.util.Date(System.currentTimeMillis() - 86400000L));
        } catch (Exception e) {
            return false;
        }
    }

    public String getLocalVipTime() {
        return Prefs.getString(KEY_LOCAL_VIP_TIME, "");
    }

    /** A device VIP that a signed-in user without VIP could take over. */
    public boolean hasUnboundVip() {
        // user cannot be null here because isLogin() checked it first.
        return isLogin() && !user.isVip() && isLocalVip();
    }

    /** Asks the server to move the device VIP to the user; the user is re-read from the server after. */
    public void bindVip() {
        if (!isLogin()) {
            return;
        }
        post(ApiUrls.bindVip(user.getUid(), AppInfo2.ANDROID_ID), new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                // optInt without a default gives 0 for a missing retCode, so here a missing code
                // counts as failure, while parseUser treats it as 200.
                if (result != null && result.optInt("retCode") == 200) {
                    // The device date is removed before the refresh, so afterwards isLocalVip and
                    // hasUnboundVip are false and the bind is not offered again.
                    Prefs.remove(KEY_LOCAL_VIP_TIME);
                    refreshUserInfo(true);
                } else {
                    ToastUtil.show("绑定失败");
                }
            }
        }, null);
    }

    /** A VIP end date the server returned (score redemption): kept for the device and the user. */
    public void updateVip(String vipTime, int days) {
        if (TextUtils.isEmpty(vipTime)) {
            return;
        }
        Logger.d(TAG, "server vip " + vipTime + " (" + days + " days)");
        // The date is stored for the device even when nobody is signed in, because that is what
        // isLocalVip reads; a non-null user also gets it and is saved.
        Prefs.putString(KEY_LOCAL_VIP_TIME, vipTime);
        if (user != null) {
            user.setVipTime(vipTime);
            user.saveToPrefs();
        }
        EventBus.getDefault().post(new UserEvents.InfoChangedEvent());
    }

    /** After a payment: the VIP flag is taken from the server, not from the flag given. */
    public void setVipFlag(int flag) {
        Logger.d(TAG, "setVipFlag " + flag + ", asking the server");
        // The flag is only logged; refreshUserInfo(true) fetches the real state and posts
        // InfoChangedEvent.
        refreshUserInfo(true);
    }

    /** Opens the login dialog; callback gets the user, or null when sign-in fails. */
    public void login(Activity activity, Callback2<DuoUser> callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onResult(null, "no activity");
            }
            return;
        }
        LoginDialog dialog = LoginDialog.getInstance(activity);
        dialog.setCallback(callback);
        dialog.onShow(activity.getWindow().getDecorView());
    }

    /** Calls back at once when signed in, otherwise opens the login dialog. */
    public void checkLogin(Activity activity, Callback2<DuoUser> callback) {
        if (isLogin()) {
            callback.onResult(user, null);
        } else {
            login(activity, callback);
        }
    }

    /** Like checkLogin; a sign-in made for the payment calls afterLogin instead. */
    public void checkLoginForPay(Activity activity, PayChannel channel, Callback2<DuoUser> loggedIn,
            final Callback2<DuoUser> afterLogin) {
        if (isLogin()) {
            // The payment channel goes out as the extra, so the caller knows which payment to
            // continue.
            loggedIn.onResult(user, channel);
            return;
        }
        login(activity, new Callback2<DuoUser>() {
            @Override
            public DuoUser onResult(DuoUser u, Object extra) {
                // A failed or cancelled sign-in delivers a null user, so neither callback runs;
                // signIn passes a null extra on success, so afterLogin sees null there.
                if (u != null && afterLogin != null) {
                    afterLogin.onResult(u, extra);
                }
                return u;
            }
        });
    }

    /** Sign-in through the platform SDK, then registration with the user server. */
    public void login(final Activity activity, final SHARE_MEDIA platform, final Callback2<DuoUser> callback) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                // Builds a temporary user with uid 0 from the platform's map. Gender "1" or the
                // Chinese male word gives MALE; anything else, including a missing value, gives
                // FEMALE.
                DuoUser u = new DuoUser(0, data.get("openid"), data.get("unionid"), data.get("name"), media,
                        "1".equals(data.get("gender")) || "男".equals(data.get("gender")) ? Gender.MALE : Gender.FEMALE,
                        data.get("iconurl"), false, false);
                // The server's answer, not this temporary object, becomes the stored user.
                signIn(ApiUrls.register(u), callback);
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                Logger.d(TAG, "sign-in failed: " + t);
                failLogin(callback, t == null ? "sign-in failed" : t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                failLogin(callback, "cancelled");
            }
        });
    }

    /** Logs in a user known by uid (QR login) through the user server. */
    public void loginWithUser(DuoUser u, Callback2<DuoUser> callback) {
        if (u == null || !u.isLogin()) {
            failLogin(callback, "not logged in");
            return;
        }
        signIn(ApiUrls.login(u), callback);
    }

    private void signIn(NetworkRequest request, final Callback2<DuoUser> callback) {
        post(request, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                DuoUser u = parseUser(result);
                if (u == null) {
                    failLogin(callback, "not logged in");
                    return;
                }
                // The user is stored before the events are posted, so subscribers that call
                // getCurrentUser already see it.
                setUser(u);
                EventBus.getDefault().post(new UserEvents.OnlineEvent());
                EventBus.getDefault().post(new UserEvents.InfoChangedEvent());
                if (callback != null) {
                    callback.onResult(u, null);
                }
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                failLogin(callback, error == null ? "not logged in" : error.message);
            }
        });
    }

    private void failLogin(Callback2<DuoUser> callback, String msg) {
        ToastUtil.show("登录失败");
        if (callback != null) {
            callback.onResult(null, msg);
        }
    }

    /** The user in a server answer ({"retCode":200,"user":{...}} or the fields at top level), or null. */
    static DuoUser parseUser(JSONObject result) {
        // A missing retCode counts as 200, so an answer that has the user fields at top level and
        // no code still parses; {"retCode":500} gives null.
        if (result == null || result.optInt("retCode", 200) != 200) {
            return null;
        }
        JSONObject json = result.optJSONObject("user");
        // Without a nested "user" object, the whole answer is read as the user.
        DuoUser u = DuoUser.fromJson(json != null ? json : result);
        return u != null && u.isLogin() ? u : null;
    }

    private void setUser(DuoUser u) {
        user = u;
        // Setting refreshed stops the network listener from fetching again a user that was just
        // received.
        refreshed = true;
        u.saveToPrefs();
    }

    /** Re-reads the signed-in user from the server; with notify, posts InfoChangedEvent. */
    public void refreshUserInfo(final boolean notify) {
        refreshUser(null, notify ? new Callback2<DuoUser>() {
            @Override
            public DuoUser onResult(DuoUser u, Object extra) {
                if (u != null) {
                    EventBus.getDefault().post(new UserEvents.InfoChangedEvent());
                }
                return u;
            }
        } : null);
    }

    /** Re-reads the signed-in user; callback gets it (the old one when the server fails). */
    public void refreshUser(Activity activity, final Callback2<DuoUser> callback) {
        if (!isLogin()) {
            if (callback != null) {
                callback.onResult(null, null);
            }
            return;
        }
        // The uid is captured so that an answer arriving after sign-out, or after a switch to
        // another account, is not stored; the check in onRemoteResult compares against it.
        final long uid = user.getUid();
        post(ApiUrls.getUserInfo(uid), new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                DuoUser u = parseUser(result);
                if (u != null && user != null && user.getUid() == uid) {
                    setUser(u);
                }
                if (callback != null) {
                    // The callback gets the current field, which is the old user when the answer
                    // was rejected and null after a sign-out.
                    callback.onResult(user, null);
                }
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                if (callback != null) {
                    // The error goes out as the extra; onMsg_NetworkStateChanged reads a non-null
                    // extra as a failed refresh.
                    callback.onResult(user, error);
                }
            }
        });
    }

    /** Any user's profile from the server. */
    public void loadUserInfo(long uid, final Callback1<DuoUser> callback) {
        post(ApiUrls.getUserInfo(uid), new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                DuoUser u = parseUser(result);
                if (u != null) {
                    callback.onSuccess(u);
                } else {
                    // The server's errMsg is used when present, otherwise a fixed text.
                    callback.onError(result == null ? "no data" : result.optString("errMsg", "no such user"));
                }
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                callback.onError(error == null ? "error" : error.message);
            }
        });
    }

    /** The user was edited on the server: keep and announce it. */
    public void onUserInfoUpdated() {
        if (user != null) {
            user.saveToPrefs();
        }
        EventBus.getDefault().post(new UserEvents.InfoChangedEvent());
    }

    /** Signs out on this device. */
    public void logOut(Context context) {
        if (user == null) {
            return;
        }
        // The user is cleared before LoginoutEvent is posted, so subscribers already see the
        // signed-out state.
        clearUser();
        EventBus.getDefault().post(new UserEvents.LoginoutEvent());
    }

    /** Deletes the account on the server, then signs out. */
    public void logOff(final Context context) {
        if (!isLogin()) {
            return;
        }
        post(ApiUrls.destroyAccount(user), new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                // Here a missing retCode counts as success (default 200), unlike in bindVip.
                if (result != null && result.optInt("retCode", 200) == 200) {
                    logOut(context);
                } else {
                    ToastUtil.show("注销失败");
                }
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                ToastUtil.show("注销失败");
            }
        });
    }

    /** Forgets the user here and in prefs. */
    public void clearUser() {
        user = null;
        refreshed = false;
        // KEY_LOCAL_VIP_TIME is left in place, so the device VIP still applies after sign-out.
        Prefs.remove(KEY_CUR_USER);
    }

    public void release() {
        EventBus.getDefault().unregister(this);
        // With instance cleared, the next getInstance builds a new manager that reads prefs again
        // and registers itself again.
        instance = null;
    }

    /** Once the network is back, the stored user is refreshed from the server. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_NetworkStateChanged(MemoryEvents.NetworkStateChangedEvent event) {
        // This runs on every network change, but refreshed allows only one server refresh per
        // process. It is set before the request, so a second event cannot start another refresh. A
        // transport error (non-null extra) resets it, so the next network change tries again. An
        // answer that parseUser rejects does not reset it.
        if (isLogin() && !refreshed) {
            refreshed = true;
            refreshUser(null, new Callback2<DuoUser>() {
                @Override
                public DuoUser onResult(DuoUser u, Object extra) {
                    if (extra != null) {
                        refreshed = false;
                    }
                    if (u != null) {
                        EventBus.getDefault().post(new UserEvents.InfoChangedEvent());
                    }
                    return u;
                }
            });
        }
    }

    private static void post(NetworkRequest request, NetworkCallbacks.RemoteCallback2<JSONObject> remote,
            NetworkCallbacks.ErrorCallback error) {
        if (request == null) {
            if (error != null) {
                // A request that could not be built is reported as error code 0 with the text "no
                // request", and remote is never called.
                error.onError(new HttpError(0, "no request"));
            }
            return;
        }
        NetworkManager2.getInstance().request(request, null, false, remote, error, true, false);
    }
}
