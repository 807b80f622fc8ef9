/*
 * Groups a list of VideoAlbum entries under a named subject with its own picture, and can wrap
 * itself as a single VideoAlbum.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class VideoSubject implements Serializable, ICDN {

    public int id;

    public String name;

    public String recpic;

    public List<VideoAlbum> list;

    public boolean isHis = false;

    @Override
    public void setCDNHost(String host) {
        // An empty host skips recpic, but it is still passed to every album, and each album
        // applies its own emptiness check.
        if (!TextUtils.isEmpty(host)) {
            recpic = host + recpic;
        }
        if (list != null) {
            for (VideoAlbum a : list) {
                a.setCDNHost(host);
            }
        }
    }

    /**
     * Copies only id, name, picture and history flag; recpic goes into pic, and rootId becomes
     * parentId, not rootid.
     */
    public VideoAlbum toVideoAlbum(int rootId, String pathId) {
        VideoAlbum a = new VideoAlbum();
        a.id = id;
        a.name = name;
        a.pic = recpic;
        a.pathid = pathId;
        a.parentId = rootId;
        a.isHis = isHis;
        return a;
    }

}
