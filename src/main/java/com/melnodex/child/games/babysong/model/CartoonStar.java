/*
 * Holds a star or bot entry; fromCommonBean copies only id, name and pic, and toVideoAlbum passes
 * id, name, pic and isHis on, marking the album isFromStar, while isBot is not carried over.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;

import java.io.Serializable;

/** A cartoon star (an album of its videos) or the AI bot entry. */
public class CartoonStar implements Serializable, ICDN {
    public int id;
    public String name;
    public String pic;
    public boolean isBot = false;
    public boolean isHis = false;

    public static CartoonStar fromCommonBean(CommonBean b) {
        CartoonStar s = new CartoonStar();
        s.id = b.id;
        s.name = b.name;
        s.pic = b.pic;
        return s;
    }

    public VideoAlbum toVideoAlbum() {
        VideoAlbum a = new VideoAlbum();
        a.id = id;
        a.name = name;
        a.pic = pic;
        a.isFromStar = true;
        a.isHis = isHis;
        return a;
    }

    @Override
    public void setCDNHost(String host) {
        // Prefixes only a non-empty pic with a non-empty host; repeat calls prefix again.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(pic)) {
            pic = host + pic;
        }
    }
}
