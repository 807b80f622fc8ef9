package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import com.melnodex.child.games.babysong.utils.Constants;
import com.melnodex.child.story.data.CommonBean;

import java.io.Serializable;

/** A game from the games list; also the row of table GAME (last played by time). */
public class Game implements Serializable, ICDN {
    public long id;
    public String name;
    public String pic;
    public String tags;
    /** The game's zip, as the games list gives it. */
    public String url;
    public long playcnt;
    public int buytype;
    /** The price of a paid game (buytype not 0), for its course page. */
    public int price;
    public int vip;
    public int gtype;
    public int ori;
    public int ver;
    public int lock;
    public long time;

    public transient boolean isHis;
    public transient boolean isDown;
    public transient boolean isDownloading;
    public transient int progress;

    public Game() {
    }

    public Game(long id, String name, String pic, String tags, long playcnt, int buytype, int vip, int gtype,
            int ori, int ver, int lock, long time) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.tags = tags;
        this.playcnt = playcnt;
        this.buytype = buytype;
        this.vip = vip;
        this.gtype = gtype;
        this.ori = ori;
        this.ver = ver;
        this.lock = lock;
        this.time = time;
    }

    public static Game fromCommonBean(CommonBean b) {
        Game g = new Game();
        g.id = b.id;
        g.name = b.name;
        g.pic = b.pic;
        g.vip = b.vip ? 1 : 0;
        g.gtype = b.gtype;
        g.ori = b.ori;
        g.ver = b.ver;
        g.url = b.url;
        g.buytype = b.payStatus;
        g.price = (int) b.price;
        return g;
    }

    /** The bean the game loaders take (id, version, type, orientation, zip url, pay state and price; games are method 27). */
    public CommonBean getCommonBean() {
        CommonBean b = new CommonBean();
        b.id = (int) id;
        b.rid = (int) id;
        b.name = name;
        b.pic = pic;
        b.vip = vip == 1;
        b.gtype = gtype;
        b.ori = ori;
        b.ver = ver;
        b.type = gtype;
        b.orientation = ori;
        b.version = ver;
        b.url = url;
        b.payStatus = buytype;
        b.price = price;
        b.method = Constants.GAME_METHOD;
        return b;
    }

    @Override
    public void setCDNHost(String host) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(pic)) {
            pic = host + pic;
        }
    }
}
