package com.melnodex.child.story.pay;

import android.app.Activity;

import org.json.JSONObject;

/** One way to pay an order the pay server created (WeChat app, WeChat QR code, Alipay). */
public interface IPayChannel {

    /** False (after telling the user why) when this channel cannot pay on this device. */
    boolean checkAvailable(Activity activity);

    /** Hands the server's order JSON to the channel; the result ends in PayHelper.handlePayResult. */
    void pay(Activity activity, JSONObject order, boolean isUser, int payType);

    /** The server did not create the order. */
    void onOrderFailed();
}
