/*
 * Holds a parsed album page; setCDNHost turns its relative image paths, and those of its list and
 * nav items, into full ones, and toVideoAlbum copies the album fields into a VideoAlbum.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import java.io.Serializable;

/** An album page: the album's own fields, its items (list) and its sub-albums (nav). */
public class BaseModel<N, L> implements Serializable {
    public int id;
    public String name;
    public String pic;
    public String pic_h;
    public String desc;
    public int banlist;
    public int tracks;
    public long playcnt;
    public String score;
    public String cdnhost;
    public ListModel<L> list;
    public ListModel<N> nav;

    public boolean hasNav() {
        return nav != null && nav.hasData();
    }

    /**
     * Each call prefixes again: host "H/" turns pic "a.png" into "H/a.png", and a second call
     * would add the host twice; an empty host changes nothing.
     */
    public void setCDNHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        if (!TextUtils.isEmpty(pic)) {
            pic = host + pic;
        }
        if (!TextUtils.isEmpty(pic_h)) {
            pic_h = host + pic_h;
        }
        if (list != null) {
            list.setCDNHost(host);
        }
        if (nav != null) {
            nav.setCDNHost(host);
        }
    }

    /** The album this page describes, or null when the page names none. */
    public VideoAlbum toVideoAlbum() {
        // id 0 together with a null name means the page carries no album.
        if (id == 0 && name == null) {
            return null;
        }
        VideoAlbum a = new VideoAlbum();
        a.id = id;
        a.name = name;
        a.pic = pic;
        a.pic_h = pic_h;
        a.desc = desc;
        a.banlist = banlist;
        a.tracks = tracks;
        a.playcnt = playcnt;
        a.score = score;
        return a;
    }
}
