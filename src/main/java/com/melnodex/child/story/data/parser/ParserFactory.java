/*
 * Builds CommonBean objects from the server's JSON records and writes a smaller subset back out.
 * Each parser carries an optional CDN host. parse copies each key into one or more bean fields,
 * fills alias fields from a single value (pic also fills picUrl, imgUrl and imageUrl), takes
 * defaults from other keys, and prefixes relative media paths through host(). The shared DEFAULT
 * instance has no host, so ListParser replaces it with a per-list instance built by
 * create(String).
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ResType;

import org.json.JSONObject;

/**
 * The JSON parser of CommonBean. Relative picture and media addresses get the list's CDN host in
 * front. Keys are the server's lower-case names.
 */
public class ParserFactory implements JsonParser<CommonBean> {
    /**
     * One immutable host-less instance is returned by create(), getInstance() and
     * commonBeanParser() alike.
     */
    private static final ParserFactory DEFAULT = new ParserFactory(null);

    private final String cdnHost;

    private ParserFactory(String cdnHost) {
        // An empty host is stored as null, so getCdnHost() == null covers both cases; that is the
        // test ListParser uses when it swaps in the list's own host.
        this.cdnHost = cdnHost == null || cdnHost.isEmpty() ? null : cdnHost;
    }

    /** A parser without a CDN host (a list parser fills in the list's own). */
    public static ParserFactory create() {
        return DEFAULT;
    }

    public static ParserFactory create(String cdnHost) {
        return new ParserFactory(cdnHost);
    }

    public static ParserFactory getInstance() {
        return DEFAULT;
    }

    public static ParserFactory commonBeanParser() {
        return DEFAULT;
    }

    public String getCdnHost() {
        return cdnHost;
    }

    @Override
    public CommonBean parse(JSONObject o) {
        if (o == null) {
            return null;
        }
        CommonBean b = new CommonBean();
        b.id = o.optInt("id", 0);
        // rid falls back to id when the key is absent, so {"id":7} gives rid 7.
        b.rid = o.optInt("rid", b.id);
        b.pid = o.optInt("pid", 0);
        // The same "id" key is also kept as text; {"id":"abc"} gives id 0, rid 0 and strId "abc".
        b.strId = o.optString("id", "");
        b.vid = str(o, "vid");
        b.type = o.optInt("type", 0);
        b.style = o.optInt("style", 0);
        b.method = o.optInt("method", 0);
        b.resType = ResType.parse(o.optString("restype", ""));
        b.rootId = o.optInt("rootid", 0);
        b.pathId = str(o, "pathid");
        b.listId = o.optInt("listid", 0);
        b.cateId = o.optInt("cateid", 0);
        b.isAlbum = o.optInt("isalbum", 0) == 1;
        b.name = str(o, "name");
        // title falls back to name only when the key is absent; a JSON null title stays null,
        // because str() maps null to null.
        b.title = o.has("title") ? str(o, "title") : b.name;
        b.subTitle = str(o, "subtitle");
        b.summary = str(o, "summary");
        b.description = o.has("desc") ? str(o, "desc") : str(o, "description");
        b.artist = str(o, "artist");
        b.shareTitle = str(o, "sharetitle");
        b.pic = host(str(o, "pic"));
        b.picUrl = b.pic;
        b.imgUrl = b.pic;
        b.imageUrl = b.pic;
        // cover falls back to the pic value, which host() has already prefixed, so the fallback is
        // not prefixed twice.
        b.coverUrl = o.has("cover") ? host(str(o, "cover")) : b.pic;
        b.coverWidth = o.optInt("coverw", 0);
        b.coverHeight = o.optInt("coverh", 0);
        b.tags = str(o, "tags");
        b.area = str(o, "area");
        b.language = str(o, "language");
        b.genre = str(o, "genre");
        b.releaseDate = str(o, "releasedate");
        b.score = str(o, "score");
        b.tracks = o.optInt("tracks", 0);
        // episodes defaults to the tracks value already read.
        b.episodeCount = o.optInt("episodes", b.tracks);
        b.playCount = o.optLong("playcnt", 0);
        b.setUrl(host(str(o, "url")));
        b.setGameUrl(host(str(o, "gameurl")));
        b.duration = o.optInt("duration", 0);
        b.isMusic = o.optInt("ismusic", 0);
        // size prefers "size", then "filesize", then 0; fileSize keeps the same value as an int.
        b.size = o.optLong("size", o.optLong("filesize", 0));
        b.fileSize = (int) b.size;
        b.banList = o.optInt("banlist", 0);
        b.vip = o.optInt("vip", 0) == 1;
        b.isVip = b.vip;
        b.buyId = str(o, "buyid");
        b.buyInfo = str(o, "buyinfo");
        b.payStatus = o.optInt("paystatus", 0);
        b.price = o.optInt("price", 0);
        b.vipPrice = o.optInt("vprice", 0);
        b.originalPrice = o.optInt("oriprice", 0);
        b.version = o.optInt("ver", 0);
        b.ver = b.version;
        b.gtype = o.optInt("gtype", 0);
        b.ori = o.optInt("ori", 0);
        b.orientation = b.ori;
        b.album = str(o, "album");
        b.grade = str(o, "grade");
        b.subject = str(o, "subject");
        b.avatar = host(str(o, "avatar"));
        b.starpic = host(str(o, "starpic"));
        b.key = str(o, "key");
        b.voice = str(o, "voice");
        b.welcome = str(o, "welcome");
        b.audio = host(str(o, "audio"));
        b.uid = o.optLong("uid", 0);
        b.userName = str(o, "uname");
        b.albumId = o.optLong("albumid", 0);
        b.albumName = str(o, "albumname");
        // albumid is read twice, as a number for albumId and as text for albumIdText.
        b.albumIdText = str(o, "albumid");
        return b;
    }

    @Override
    public JSONObject serialize(CommonBean b) {
        // A null bean yields an empty object. Only twenty keys are written, so parsing the output
        // again leaves all other fields at their defaults.
        JSONObject o = new JSONObject();
        if (b == null) {
            return o;
        }
        try {
            o.put("id", b.id).put("rid", b.rid).put("pid", b.pid).put("type", b.type)
                    .put("style", b.style).put("method", b.method)
                    .put("restype", b.resType == null ? null : b.resType.getCode())
                    .put("name", b.name).put("title", b.title).put("pic", b.pic).put("url", b.getUrl())
                    .put("artist", b.artist).put("duration", b.duration).put("size", b.size)
                    .put("tracks", b.tracks).put("playcnt", b.playCount).put("vip", b.vip ? 1 : 0)
                    .put("uid", b.uid).put("albumid", b.albumId).put("ver", b.version);
        } catch (Exception e) {
            // keys are constant and values are plain; cannot fail
        }
        return o;
    }

    private static String str(JSONObject o, String key) {
        // isNull is true both for a missing key and for JSON null, so either gives null instead of
        // optString's text form of JSON null.
        return o.isNull(key) ? null : o.optString(key, null);
    }

    private String host(String path) {
        if (path == null || path.isEmpty() || cdnHost == null || path.startsWith("http://")
                || path.startsWith("https://")) {
            return path;
        }
        return cdnHost + path;
    }
}
