package com.melnodex.child.story.util;

/** Ids of the app at social/pay platforms. */
public class SocialAppConfig {

    public static class WeiXin {
        public static final String AppId = "YOUR_WEIXIN_APP_ID";
    }
}
