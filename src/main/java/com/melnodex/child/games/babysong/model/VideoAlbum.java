/*
 * Describes an album as public fields, builds itself from a CommonBean and turns itself back into
 * one. setCDNHost prefixes a host onto the cover pic and, only when they are non-empty, onto mark
 * and pic_h. The two toCommonBean overloads differ in where the bean's rootId comes from, the
 * argument or the rootid field. They also differ in the cover: the no-argument one prefers pic_h
 * over pic.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ResType;

import java.io.Serializable;

public class VideoAlbum implements Serializable, ICDN {

    public int id;

    public String name;

    public String area;

    public int method;

    /**
     * Default type string that ResType.parse receives in both toCommonBean methods when nothing
     * else is assigned.
     */
    public String restype = "melnodex";

    public String pic;

    public int tracks;

    public int rootid = 0;

    public String cname;

    public long playcnt;

    public String desc;

    public int banlist;

    public int cid = 0;

    public String pathid;

    public boolean isFromStar = false;

    public int parentId;

    public boolean isHis = false;

    public String pImgUrl;
    public String pName;
    public String from;

    public String tags;

    public String mark;

    public String pic_h;

    public String score;

    public String vv;

    public boolean isUploadName = false;

    public String ev_key;

    public String pv_key;

    public String tvYear;

    public static VideoAlbum fromCommonBean(CommonBean b) {
        VideoAlbum a = new VideoAlbum();
        a.id = b.id;
        a.name = b.name;
        a.pic = b.pic;
        a.method = b.method;
        a.tracks = b.tracks;
        a.playcnt = b.playCount;
        a.banlist = b.banList;
        a.pathid = b.pathId;
        // parentId is text in CommonBean; text that does not parse as an int is dropped and leaves
        // parentId at 0, e.g. "12" gives 12 while "x" keeps 0.
        if (!TextUtils.isEmpty(b.parentId)) {
            try {
                a.parentId = Integer.parseInt(b.parentId);
            } catch (Exception e) {
            }
        }
        a.pImgUrl = b.parentImgUrl;
        a.pName = b.parentName;
        a.from = b.from;
        a.tags = b.tags;
        a.rootid = b.rootId;
        return a;
    }

    @Override
    public void setCDNHost(String host) {
        // Unlike pic, mark and pic_h are prefixed only when non-empty, so an absent image does not
        // gain the host.
        if (!TextUtils.isEmpty(host)) {
            pic = host + pic;
            if (!TextUtils.isEmpty(mark)) {
                mark = host + mark;
            }
            if (!TextUtils.isEmpty(pic_h)) {
                pic_h = host + pic_h;
            }
        }
    }

    public CommonBean toCommonBean(int rootId) {
        CommonBean b = new CommonBean();
        b.id = id;
        b.rid = id;
        b.name = name;
        b.pic = pic;
        b.method = method;
        b.resType = ResType.parse(restype);
        b.tracks = tracks;
        b.episodeCount = tracks;
        b.rootId = rootId;
        b.playCount = playcnt;
        b.banList = banlist;
        // Concatenation turns the int back into text, so a parentId of 0 becomes "0" rather than
        // an empty string.
        b.parentId = "" + parentId;
        b.parentImgUrl = pImgUrl;
        b.parentName = pName;
        b.from = from;
        b.tags = tags;
        b.rootId = rootId;
        b.pathId = pathid;
        return b;
    }

    public CommonBean toCommonBean() {
        CommonBean b = new CommonBean();
        b.id = id;
        b.rid = id;
        b.name = name;
        if (TextUtils.isEmpty(pic_h)) {
            b.pic = pic;
        } else {
            b.pic = pic_h;
        }
        b.method = method;
        b.resType = ResType.parse(restype);
        b.tracks = tracks;
        b.episodeCount = tracks;
        b.playCount = playcnt;
        b.banList = banlist;
        b.parentId = "" + parentId;
        b.parentImgUrl = pImgUrl;
        b.parentName = pName;
        b.from = from;
        b.tags = tags;
        b.rootId = rootid;
        b.pathId = pathid;
        return b;
    }
}
