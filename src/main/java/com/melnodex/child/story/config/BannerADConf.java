package com.melnodex.child.story.config;

import java.io.Serializable;

/** Banner ads: on or off, and how many plays come before the first one. */
public class BannerADConf implements Serializable {
    public boolean enable = false;
    public int skipad;
}
