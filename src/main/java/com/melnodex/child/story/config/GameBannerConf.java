/*
 * Holds game banner ad settings with defaults; setSrctype turns an integer code into an ADPlt
 * through ADPlt.getPlt.
 */
package com.melnodex.child.story.config;

public class GameBannerConf {
    public ADPlt srctype = ADPlt.GDT;
    public boolean enable = false;
    public String appid = "YOUR_GDT_APP_ID";
    public String posid = "YOUR_GAME_BANNER_POS_ID";
    public boolean closeable = true; //是否可关闭


    public void setSrctype(int srctype) {
        this.srctype = ADPlt.getPlt(srctype);
    }
}
