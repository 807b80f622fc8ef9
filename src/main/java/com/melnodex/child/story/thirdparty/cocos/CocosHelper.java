package com.melnodex.child.story.thirdparty.cocos;

/** Settings the cocos engine reads for the game it runs: its folder, the install source and the VIP flag. */
public class CocosHelper {
    public static String dirPath = "";
    public static String prodStr = "";
    public static int vip = 0;

    public void setDirPath(String path) {
        dirPath = path;
    }

    public void setProdStr(String prod) {
        prodStr = prod;
    }

    public void setVip(int isVip) {
        vip = isVip;
    }
}
