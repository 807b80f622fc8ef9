/*
 * Stands for the app's content items with one mutable bean of public fields, so most fields are
 * used only by some kinds of item and several pairs hold the same value under two names (id and
 * rid, name and title). Beans move between screens through Java serialization: toBundle stores the
 * bean itself under one key beside a few plain extras, and fromBundle reads it back. copy makes a
 * deep copy the same way. Transient fields (the bot voice, the row controller and the download
 * listener) take part in neither. defaultParent, the list-node constructor and Builder keep the
 * paired fields in step.
 */
package com.melnodex.child.story.data;

import android.os.Bundle;

import com.melnodex.child.story.gson.BotVoice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** The universal content item: an audio, a video, an album, a game, a user work, a menu entry. */
public class CommonBean implements Serializable {
    /**
     * Kept fixed because beans round-trip through Java serialization in copy and toBundle; a
     * different value makes bytes written with the old one fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Bundle key under which toBundle stores the whole bean and fromBundle looks for it; the two
     * must match.
     */
    private static final String KEY_BEAN = "common_bean";

    // identity and tree
    public int id;
    public int rid;
    public int pid;
    public String strId;
    public String vid;
    public int type;
    public int style;
    public int displayStyle;
    public int viewType;
    public int module;
    public int method;
    /**
     * Defaults to the own-server type, so a bean that is never given a source type is treated as
     * one from the app's own server.
     */
    public ResType resType = ResType.Melnodex;
    public int rootId;
    public String parentId;
    public String parentName;
    public String parentImgUrl;
    public String pathId;
    public int listId;
    public int cateId;
    public String groupId;
    public int bookId;
    public int playerId;
    public int mGameId;
    public boolean isAlbum;

    // texts and pictures
    public String name;
    public String title;
    public String subTitle;
    public String summary;
    public String description;
    public String keyword;
    public String artist;
    public String shareTitle;
    public String pic;
    public String picUrl;
    public String imgUrl;
    public String imageUrl;
    public String coverUrl;
    public int coverWidth;
    public int coverHeight;
    public String tags;
    public String area;
    public String language;
    public String genre;
    public String releaseDate;
    public String score;
    public int episodeCount;
    public int tracks;
    public long playCount;
    public String umengVv;

    // media
    public String url;
    private String gameUrl;
    public int duration;
    public int isMusic;
    public long size;
    public int fileSize;
    public int startPos;
    public int banList;
    public boolean vip;
    public boolean isVip;
    public String buyId;
    public String buyInfo;
    public int payStatus;
    public int price;
    public int vipPrice;
    public int originalPrice;

    // games
    public int version;
    public int ver;
    public int gtype;
    public int ori;
    public int orientation;
    public String album;
    public String grade;
    public String subject;
    public String courseName;
    public String courseType;
    public String zipPath;
    public String flag;

    // bots
    public String avatar;
    public String starpic;
    public String key;
    public String voice;
    public String welcome;
    public String audio;
    /**
     * Transient, so a bean from copy or a bundle round-trip comes back with this null and it has
     * to be filled in again.
     */
    public transient BotVoice botVoice;

    // users and albums
    public long uid;
    public String userName;
    public String userKey;
    public long ownerId;
    public String ownerName;
    public long albumId;
    public String albumName;
    public String albumIdText;

    // where it was opened from
    public String from;
    public int fromType;
    public int fromCode;
    public String fromPage;
    public String fromTag;
    public String fromSource;
    public String source;
    public String sourceExtra;
    public int sourceId;
    public int sourceType;
    public int enterSource;
    public String dataTag;
    public String logTag;
    public String pageTag;
    public int reqType;

    // local state
    public boolean isLocal;
    public String localPath;
    public String downloadPath;
    public boolean downloaded;
    public int downloadState;
    public int downloadProgress;
    public int progress;
    public int downloadingNum;
    public int removeFlag;
    public boolean isPlaying;
    public boolean playing;
    public boolean unplayable;
    public boolean notPlayable;
    public boolean ignorePlayState;
    public boolean isFavourite;
    public boolean isUploadName;
    public int position;
    public String mKey;
    public int mDownType;
    public int mDownloaded;
    public int mStartProgress;
    /** The ui.controller.KeywordTipController that redraws this item's row on download progress. */
    public transient Object itemController;
    /**
     * Transient like the field above, so neither survives copy or a bundle round-trip; a copied
     * bean must be given its controller and listener again.
     */
    public transient DownListener mDownListener;

    /**
     * Leaves every field at its Java default except resType; defaultParent and Builder start from
     * here.
     */
    public CommonBean() {
    }

    /** A list node: its id (also rid), type, name and picture. */
    public CommonBean(int id, int type, String name, String pic) {
        // id is mirrored into rid and name into title, so code reading either field of each pair
        // sees the same value.
        this.id = id;
        this.rid = id;
        this.type = type;
        this.name = name;
        this.title = name;
        this.pic = pic;
    }

    /** Receives the download progress of this item. */
    public interface DownListener {
        void onProgress(int progress, int startProgress, CommonBean bean);

        void onFinish(CommonBean bean);

        void onStop(CommonBean bean);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDescription() {
        return description;
    }

    /** A parent for an item shown on its own: its album (albumId, albumName) or, lacking one, its own parent (pid). */
    public static CommonBean defaultParent(CommonBean bean) {
        CommonBean parent = new CommonBean();
        // A null bean gives an empty parent whose rid and id are 0.
        if (bean == null) {
            return parent;
        }
        // A positive albumId wins and is narrowed to int; e.g. albumId 500 and pid 12 give rid
        // 500, while albumId 0 and pid 12 give rid 12.
        parent.rid = bean.albumId > 0 ? (int) bean.albumId : bean.pid;
        parent.id = parent.rid;
        // Without an album name the item's own name is used, not its parent's.
        parent.name = bean.albumName != null ? bean.albumName : bean.name;
        parent.resType = bean.resType;
        return parent;
    }

    /** A deep copy (listeners are not copied). */
    public static CommonBean copy(CommonBean bean) {
        if (bean == null) {
            return null;
        }
        // Writes the bean to a byte array and reads it back, so every non-transient field becomes
        // a fresh object graph and transient fields come back null.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(bean);
            out.close();
            return (CommonBean) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        } catch (Exception e) {
            // Serialization errors become an unchecked exception, so a failure is never returned
            // as null.
            throw new IllegalStateException(e);
        }
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        // The whole bean goes under KEY_BEAN, with a few fields repeated as plain extras for
        // readers that only need those.
        b.putSerializable(KEY_BEAN, this);
        b.putInt("id", id);
        b.putInt("rid", rid);
        b.putString("name", name);
        // title falls back to name when unset.
        b.putString("title", title != null ? title : name);
        b.putString("url", url);
        return b;
    }

    /** The bundle of this bean, tagged with where it is opened from. */
    public Bundle toBundle(String from, int fromType) {
        // The fields are set on this bean before toBundle, so the stored bean carries them as well
        // as the extras; the caller's bean is changed too.
        this.from = from;
        this.fromType = fromType;
        Bundle b = toBundle();
        b.putString("from", from);
        b.putInt("fromType", fromType);
        return b;
    }

    /** The bundle of this bean, tagged with the list (source, sourceId) it is opened from. */
    public Bundle toSourceBundle(String source, int sourceId) {
        // As in toBundle(String, int), this bean itself is changed before it is bundled.
        this.source = source;
        this.sourceId = sourceId;
        Bundle b = toBundle();
        b.putString("source", source);
        b.putInt("sourceId", sourceId);
        return b;
    }

    /** The bean in a bundle made by toBundle, or null. */
    public static CommonBean fromBundle(Bundle b) {
        if (b == null) {
            return null;
        }
        // A missing key or any value that is not a CommonBean gives null rather than a
        // ClassCastException.
        Serializable s = b.getSerializable(KEY_BEAN);
        return s instanceof CommonBean ? (CommonBean) s : null;
    }

    @Override
    public String toString() {
        return "CommonBean{id=" + id + ", rid=" + rid + ", type=" + type + ", name=" + name + "}";
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance, so build returns the same object each time
         * and setters called after build still change it.
         */
        private final CommonBean bean = new CommonBean();

        public Builder setId(int id) {
            // As in the list-node constructor, id is mirrored into rid.
            bean.id = id;
            bean.rid = id;
            return this;
        }

        public Builder setType(int type) {
            bean.type = type;
            return this;
        }

        public Builder setSourceType(int sourceType) {
            bean.sourceType = sourceType;
            return this;
        }

        public Builder setDisplayStyle(int displayStyle) {
            bean.displayStyle = displayStyle;
            return this;
        }

        public Builder setTitle(String title) {
            // title and name are kept equal.
            bean.title = title;
            bean.name = title;
            return this;
        }

        public Builder setFrom(String from) {
            bean.from = from;
            return this;
        }

        public CommonBean build() {
            return bean;
        }
    }
}
