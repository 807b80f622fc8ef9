/*
 * Wraps the WeChat open SDK's IWXAPI to start an in-app payment, check whether WeChat is
 * installed, register the app id and open a web view. create builds the API object and stores the
 * new helper in a static field. If building it throws, api stays null, and every later call then
 * returns early or reports false. pay copies prepay fields from a JSON object into a PayReq and
 * puts trade details into static fields of WXPayEntryActivity before sending.
 */
package app.util;

import android.app.Activity;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.App;
import com.melnodex.child.story.util.SocialAppConfig;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.games.earlyedu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WxPayHelper {
    private static WxPayHelper instance;
    private IWXAPI api;

    private WxPayHelper(IWXAPI api) {
        this.api = api;
    }

    /**
     * Each call replaces the static instance with a new helper built on the App instance; any
     * exception is swallowed, leaving api null.
     */
    public static WxPayHelper create(Activity context) {
        IWXAPI temp = null;
        try {
            temp = WXAPIFactory.createWXAPI(App.getInstance(),
                SocialAppConfig.WeiXin.AppId);
        } catch (Exception e) {
        }
        instance = new WxPayHelper(temp);
        return instance;
    }

    public void pay(JSONObject jsonPrePay, boolean isUser, int payType) {
        if (api == null) {
            return;
        }
        if (jsonPrePay == null) {
            return;
        }

        try {
            PayReq request = new PayReq();
            request.appId = SocialAppConfig.WeiXin.AppId;
            request.partnerId = JsonUtils2.getString(jsonPrePay, "partnerid", "");
            // 预支付订单
            request.prepayId = JsonUtils2.getString(jsonPrePay, "prepayid", "");
            // A missing pkgvalue falls back to Sign=WXPay; every other missing field becomes an
            // empty string and is still sent.
            request.packageValue = JsonUtils2.getString(jsonPrePay, "pkgvalue", "Sign=WXPay");
            // 随机串，防重发
            request.nonceStr = JsonUtils2.getString(jsonPrePay, "noncestr", "");
            // 时间戳，防重发
            request.timeStamp = JsonUtils2.getString(jsonPrePay, "timestamp", "");
            // 签名
            request.sign = JsonUtils2.getString(jsonPrePay, "sign", "");
            // These statics are set before sendReq, so they already hold this order's values when
            // the request goes out; a later pay call overwrites them.
            WXPayEntryActivity.TRADE_ID = JsonUtils2.getString(jsonPrePay, "tid", "");

            WXPayEntryActivity.IS_USER = isUser;
            WXPayEntryActivity.PAY_TYPE = payType;

            api.sendReq(request);

        } catch (Exception e) {
            Logger.d("WxUtils", "OpenPay Error");
        }
    }

    public boolean isInstalled() {
        if (api == null) {
            return false;
        }

        try {
            // Any exception thrown by the SDK is reported as not installed.
            return api.isWXAppInstalled();
        } catch (Exception e) {
            return false;
        }
    }

    public void openWebview(String url) {
        if (api == null) {
            return;
        }

        try {
            OpenWebview.Req request = new OpenWebview.Req();
            request.url = url;

            api.sendReq(request);
        } catch (Exception e) {
        }
    }

    public void register() {
        if (api == null) {
            return;
        }

        try {
            api.registerApp(SocialAppConfig.WeiXin.AppId);
        } catch (Exception e) {
        }
    }

    public void sendRequest(BaseReq req){
        if (api == null) {
            return;
        }

        try {
            api.sendReq(req);
        } catch (Exception e) {
        }
    }

    public void openEntrustWeb(String query) {
        if (StringUtils.isEmpty(query)) {
            return;
        }

        // The query is appended unchanged, so it must already be URL-encoded; empty input returned
        // early above.
        String url = "https://api.mch.weixin.qq.com/papay/entrustweb?"+query;
        openWebview(url);
    }
}
