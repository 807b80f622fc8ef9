/*
 * Receives WeChat's return intent after a payment and lets the SDK dispatch it to onResp. Pay
 * replies are forwarded to PayHelper together with the order details in the static fields. Those
 * fields must be set before the pay request starts, because onResp reads whatever values they hold
 * when the reply arrives. The activity finishes after every response, and at once for an intent
 * the SDK does not handle.
 */
package com.melnodex.games.earlyedu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.pay.PayHelper;
import com.melnodex.child.story.pay.data.PayChannel;
import com.melnodex.child.story.util.SocialAppConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Where WeChat returns after a pay request; the order set by WxPayHelper.pay is then checked with the server. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /** Order id, user flag and pay type of the last pay request. */
    public static String TRADE_ID = "";
    public static boolean IS_USER;
    public static int PAY_TYPE;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SocialAppConfig.WeiXin.AppId);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when WeChat returns to an instance that already exists.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            // handleIntent returns false for an intent that is not a WeChat reply. That case, a
            // missing api and any thrown exception all close the activity.
            if (api == null || !api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK counts as success. Cancel and every other error code are reported as
            // failure, and cancel also shows a toast.
            boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.show("支付已取消");
            }
            PayHelper.handlePayResult(PayChannel.Wx, TRADE_ID, success, IS_USER, PAY_TYPE);
        }
        // Runs for every response type, including non-pay ones, so the activity never lingers.
        finish();
    }
}
