/*
 * Holds one playable item as public fields, converts to and from CommonBean, and implements ICDN
 * by prefixing a host onto url and pic. The two conversions are not symmetric: fromCommonBean
 * copies only id, name, pic, play count, ban list, tags and vip, so url, restype, duration and the
 * other fields keep their defaults after a round trip.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ResType;

import java.io.Serializable;

public class Video implements Serializable, ICDN {

    public int id;// 资源id

    public String name;// 资源名称

    public String pic;// 封面图地址

    public int method;// 来源方式

    public String url;// 资源url

    public String restype;//资源类型

    public int filesize;// 文件大小

    public int duration;// 时长

    public int ismusic;// 是否是音频

    public String artist;

    public int cateid;

    public long playcnt;

    public int banlist;

    public String tags;

    public String playkey;

    /**
     * Stored as an int flag: fromCommonBean writes 1 or 0, and toCommonBean treats only 1 as true.
     */
    public int vip = 0;

    public int progress;// 下载完成度
    public boolean isDownloading;// 是否正在下载
    public boolean isDown;// 是否下载完成
    public boolean isHis;

    public static Video fromCommonBean(CommonBean b) {
        Video v = new Video();
        v.id = b.id;
        v.name = b.name;
        v.pic = b.pic;
        v.playcnt = b.playCount;
        v.banlist = b.banList;
        v.tags = b.tags;
        v.vip = b.vip ? 1 : 0;
        return v;
    }

    @Override
    public void setCDNHost(String host) {
        // A null or empty host leaves both fields unchanged; otherwise each call prepends again,
        // e.g. host "h/" and url "a.mp4" give "h/a.mp4", and a second call gives "h/h/a.mp4".
        if (!TextUtils.isEmpty(host)) {
            url = host + url;
            pic = host + pic;
        }
    }

    public CommonBean toCommonBean() {
        CommonBean b = new CommonBean();
        b.id = id;
        b.name = name;
        b.pic = pic;
        b.method = method;
        b.resType = ResType.parse(restype);
        // When the parsed type equals ResType.Youku, the bean's url comes from playkey instead of
        // url.
        if (ResType.Youku.equals(b.resType)) {
            b.setUrl(playkey);
        } else {
            b.setUrl(url);
        }
        b.fileSize = filesize;
        b.duration = duration;
        b.isMusic = ismusic;
        b.artist = artist;
        b.cateId = cateid;
        b.playCount = playcnt;
        b.banList = banlist;
        b.tags = tags;
        b.vip = vip == 1;
        return b;
    }
}
