/*
 * Holds the serializable splash-screen ad settings with their defaults.
 */
package com.melnodex.child.story.config;

import java.io.Serializable;

// 对应启动页广告
public class SplashADConf implements Serializable {
    public ADPlt srctype = ADPlt.TT;
    public boolean back_enable = false;
    public boolean enable = false;
    public int interval = 300;
    public int skipad;
    public String appid = "YOUR_TT_APP_ID";
    public String posid = "YOUR_SPLASH_POS_ID";

    /**
     * Maps the integer platform code to an ADPlt value through ADPlt.getPlt instead of storing the
     * number.
     */
    public void setSrctype(int srctype) {
        this.srctype = ADPlt.getPlt(srctype);
    }
}
