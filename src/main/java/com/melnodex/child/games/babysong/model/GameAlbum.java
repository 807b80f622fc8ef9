package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import java.io.Serializable;

/** A game collection shown in the games tab header. */
public class GameAlbum implements Serializable, ICDN {
    public int id;
    public String name;
    public String pic;

    @Override
    public void setCDNHost(String host) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(pic)) {
            pic = host + pic;
        }
    }
}
