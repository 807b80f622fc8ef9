/*
 * Plain serializable holder for a theme's id, name, several string key fields, an fr string and an
 * isVideo flag.
 */
package com.melnodex.child.games.babysong.model;

import java.io.Serializable;

public class VideoTheme implements Serializable {

    public int id;
    public String name;

    public String umeng_id;
    public String umeng_vv;
    public String list_click_umeng_id;
    public String head_umeng_id;

    public String fr;
    public boolean isVideo = false;
}
