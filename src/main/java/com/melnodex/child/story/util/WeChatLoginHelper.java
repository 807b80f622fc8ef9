/*
 * Requests the user's WeChat platform info through the Umeng share API and turns a successful
 * reply into a DuoUser for the registered callback. login stores the callback in the static
 * pending field before starting the request, and the listener reads that field only when the reply
 * arrives. Calling logout in between clears it, which silences both the success call and the error
 * toast. A later login replaces the callback for any reply still outstanding.
 */
package com.melnodex.child.story.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.data.user.DuoUser;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/** WeChat QR-code login: asks the WeChat sign-in for the user; a user with an id goes to the callback. */
public class WeChatLoginHelper {
    private static final String TAG = "WeChatLoginHelper";
    /**
     * One slot shared by every request, so a reply to an earlier login reaches the latest
     * callback. It is not cleared after a success.
     */
    private static LoginCallback pending;

    public interface LoginCallback {
        void onLoginSuccess(DuoUser user);
    }

    public static void login(final ImageView qrView, LoginCallback callback) {
        pending = callback;
        // Only the view's context is used. A null view, or a context that is not an Activity,
        // passes a null Activity to getPlatformInfo.
        Context ctx = qrView == null ? null : qrView.getContext();
        UMShareAPI.get(ctx).getPlatformInfo(ctx instanceof Activity ? (Activity) ctx : null, SHARE_MEDIA.WEIXIN,
                new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                        // Read when the reply comes rather than captured at login, so a logout in
                        // the meantime drops the result.
                        LoginCallback cb = pending;
                        String uid = data == null ? null : data.get("uid");
                        // The uid must be one or more ASCII digits: "12345" passes, while "abc",
                        // "" or a missing key return silently. Cancel likewise does nothing.
                        if (cb == null || uid == null || !uid.matches("\\d+")) {
                            return;
                        }
                        // openid, unionid and name are null when the map lacks those keys.
                        cb.onLoginSuccess(new DuoUser(Long.parseLong(uid), data.get("openid"), data.get("unionid"),
                                data.get("name"), platform));
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                        Logger.d(TAG, "qr login failed: " + t);
                        // The toast is shown only while a caller is still waiting.
                        if (pending != null) {
                            ToastUtil.show("微信登录失败");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {
                    }
                });
    }

    /** Stops waiting for the QR login. */
    public static void logout() {
        pending = null;
    }
}
