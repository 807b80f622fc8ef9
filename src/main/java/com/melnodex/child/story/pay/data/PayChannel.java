/*
 * Maps payment-channel names to the supported channels. Each constant carries the code that
 * toString returns, and parse turns an incoming name back into a constant.
 */
package com.melnodex.child.story.pay.data;

import android.text.TextUtils;

import com.melnodex.core.utils.StringUtils;

public enum PayChannel {

    Ali("zfb"),
    Wx("wx"),
    WxCode("wx_native"),   //微信扫码支付
    ;
    private String mChannel;

    private PayChannel(String channel) {
        this.mChannel = channel;
    }

    //返回空，表示不支持该渠道
    public static PayChannel parse(String szPayChannel) {
        if(StringUtils.isEmpty(szPayChannel)){
            return null;
        }
        // Both "ali" and "zfb" map to Ali; WxCode is never returned here, so "wx_native" parses to
        // null.
        if (szPayChannel.equals("ali") || TextUtils.equals(szPayChannel,"zfb")) {
            return Ali;
        }

        if (szPayChannel.equals("wx")) {
            return Wx;
        }

        return null;
    }

    @Override
    public String toString() {
        return mChannel;
    }
}
