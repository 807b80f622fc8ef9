package com.umeng.socialize.bean;

/** Stand-in for Umeng share's platform list (those the app names). */
public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
