/*
 * Gson model of a paged list response. It holds a list type, the current page, a hasmore value, a
 * method, a CDN host and a list of Data entries. Data.toCommonBean turns each entry into the app's
 * CommonBean. SerializedName lets either of two JSON keys fill the picture and game URL fields.
 */
package com.melnodex.child.story.gson;

import com.melnodex.child.story.data.CommonBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class BuyListBean {


    private String listtype;
    private int curpage;
    private int hasmore;
    /**
     * Gson leaves this null when the JSON has no data key, so callers must check it before
     * iterating.
     */
    private List<Data> data;
    private int method;
    private String cdnhost;

    public BuyListBean() {
    }

    public BuyListBean(String listtype, int curpage, int hasmore, List<Data> data, int method, String cdnhost) {
        this.listtype = listtype;
        this.curpage = curpage;
        this.hasmore = hasmore;
        this.data = data;
        this.method = method;
        this.cdnhost = cdnhost;
    }

    public String getCdnhost() {
        return cdnhost;
    }

    public int getCurpage() {
        return curpage;
    }

    public List<Data> getData() {
        return data;
    }

    public int getHasmore() {
        return hasmore;
    }

    public String getListtype() {
        return listtype;
    }

    public int getMethod() {
        return method;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    public void setListtype(String listtype) {
        this.listtype = listtype;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public class Data  {
        private int id;
        private String name;
        private int method;
        /**
         * Gson reads either "pic" or "cdnpic" into this field and writes it as "pic". If both keys
         * are present, the value processed last wins.
         */
        @SerializedName(alternate = {"cdnpic"}, value = "pic")
        private String cdnpic;
        private int tracks;
        private int buytracks;
        private int gtype;
        /**
         * Filled from either "game_url" or "gameUrl", and written as "game_url".
         */
        @SerializedName(alternate = {"gameUrl"}, value = "game_url")
        private String gameUrl;
        private String album;
        private int ver;
        /**
         * Starts at 0 when the object is built with the no-arg constructor.
         */
        private int ori=0;


        public Data() {
        }

        /**
         * Copies all fields except buytracks. gameUrl goes through a setter while the rest are
         * assigned directly, and any CommonBean field not set here keeps that class's default.
         */
        public CommonBean toCommonBean(){
            CommonBean commonBean=new CommonBean();
            commonBean.rid = id;
            commonBean.name = name;
            commonBean.method = method;
            commonBean.pic = cdnpic;
            commonBean.tracks = tracks;
            commonBean.setGameUrl(gameUrl);
            commonBean.album = album;
            commonBean.ver = ver;
            commonBean.gtype = gtype;
            commonBean.ori=ori;
            return  commonBean;

        }
        /**
         * The parameter order (gameUrl, album, ver, gtype, ori) differs from the field declaration
         * order, so positional calls must follow this list.
         */
        public Data(int id, String name, int method, String cdnpic, int tracks, int buytracks, String gameUrl, String album, int ver, int gtype, int ori) {
            this.id = id;
            this.name = name;
            this.method = method;
            this.cdnpic = cdnpic;
            this.tracks = tracks;
            this.buytracks = buytracks;
            this.gameUrl = gameUrl;
            this.album = album;
            this.ver = ver;
            this.gtype = gtype;
            this.ori=ori;
        }

        public String getAlbum() {
            return album;
        }

        public int getBuytracks() {
            return buytracks;
        }

        public String getCdnpic() {
            return cdnpic;
        }

        public String getGameUrl() {
            return gameUrl;
        }
        public int getGtype() {
            return gtype;
        }
        public int getId() {
            return id;
        }

        public int getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }
         public int getOri() {
             return ori;
         }

        /**
         * Returns the same field as getCdnpic.
         */
        public String getPic() {
            return cdnpic;
        }

        public int getTracks() {
            return tracks;
        }

        public int getVer() {
            return ver;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public void setBuytracks(int buytracks) {
            this.buytracks = buytracks;
        }

        public void setCdnpic(String cdnpic) {
            this.cdnpic = cdnpic;
        }

        public void setGameUrl(String gameUrl)
        {
            this.gameUrl = gameUrl;
        }

        public void setGtype(int gtype) {
            this.gtype = gtype;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOri(int ori) {
            this.ori = ori;
        }

        public void setTracks(int tracks) {
            this.tracks = tracks;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

    }
}
