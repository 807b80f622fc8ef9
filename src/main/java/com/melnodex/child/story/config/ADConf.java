package com.melnodex.child.story.config;

import java.io.Serializable;

/** The "ad" section of the remote config. */
public class ADConf implements Serializable {
    public boolean enable = false;
    public SplashADConf splash = new SplashADConf();
    public BannerADConf banner = new BannerADConf();
}
