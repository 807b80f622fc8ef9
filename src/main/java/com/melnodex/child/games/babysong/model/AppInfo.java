package com.melnodex.child.games.babysong.model;

import java.io.Serializable;

/** A recommended app: its icon and package name. */
public class AppInfo implements Serializable {
    public String name;
    public String pic;
    public String pkg;
}
