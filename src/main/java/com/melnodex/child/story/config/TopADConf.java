/*
 * Holds the serializable settings for the top ad: platform, display type, count, timing, size, ids
 * and an animation list.
 */
package com.melnodex.child.story.config;

import java.io.Serializable;

// 对应顶部广告控制
public class TopADConf implements Serializable {

    public ADPlt srctype = ADPlt.TT; // 渠道
    public boolean enable = false; // 是否生效
    public boolean close; // 是否可以关闭
    public BannerType type = BannerType.BANNER;
    public FeedADType showtype = FeedADType.IMAGE_LEFT; // 上下左右
    public int capacity = 3; // 广告数量
    public int interval = 30;
    public int width = 240;
    public int height = 48;
    public String appid = "YOUR_TT_APP_ID";
    public String posid = "YOUR_TOP_POS_ID";
    public int retry = 120; // 重试时间间隔
    public int[] anim = new int[]{1, 2, 3, 4};

    /**
     * Each setter converts an integer code into its enum through that enum's lookup method, so the
     * fields always hold enum values rather than raw numbers.
     */
    public void setShowtype(int showtype) {
        this.showtype = FeedADType.getFeedType(showtype);
    }

    public void setSrctype(int srctype) {
        this.srctype = ADPlt.getPlt(srctype);
    }

    public void setType(int type) {
        this.type = BannerType.getBannerType(type);
    }
}
