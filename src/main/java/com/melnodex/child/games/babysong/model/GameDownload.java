/*
 * Holds one game download row and turns it into a Game for display.
 */
package com.melnodex.child.games.babysong.model;

import java.io.Serializable;

/** A downloaded game package (table GAME_DOWNLOAD); downloadState 1 = done. */
public class GameDownload implements Serializable {
    public long id;
    public String name;
    public String pic;
    public int gtype;
    public int ori;
    public int ver;
    public int vip;
    public int lock;
    /**
     * 0 while unfinished, as DownloadManager2 queries it; getGame treats only 1 as downloaded.
     */
    public int downloadState;
    public int progress;
    public long time;

    public GameDownload() {
    }

    /**
     * Takes every column in declaration order.
     */
    public GameDownload(long id, String name, String pic, int gtype, int ori, int ver, int vip, int lock,
            int downloadState, int progress, long time) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.gtype = gtype;
        this.ori = ori;
        this.ver = ver;
        this.vip = vip;
        this.lock = lock;
        this.downloadState = downloadState;
        this.progress = progress;
        this.time = time;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Copies the shared columns; url, tags, playcnt, buytype and price stay at their defaults,
     * isDownloading stays false, and isDown is true only for state 1.
     */
    public Game getGame() {
        Game g = new Game();
        g.id = id;
        g.name = name;
        g.pic = pic;
        g.gtype = gtype;
        g.ori = ori;
        g.ver = ver;
        g.vip = vip;
        g.lock = lock;
        g.time = time;
        g.isDown = downloadState == 1;
        g.progress = progress;
        return g;
    }
}
