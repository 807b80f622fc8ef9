/*
 * Builds the app's server requests: each public method assembles a query string or a JSON body and
 * hands it to one of a few private builders that return a NetworkRequest, or returns a plain URL
 * string. GET-style requests go through buildCachedRequest, which appends the child's gender_grade
 * pair and the memoized common device parameters, and derives cache and URL keys from the query
 * when those keys are non-empty. POST requests go through buildPostRequest, which sends an act
 * name and an encoded data field. Host strings are shared static state; setDomain rewrites only
 * some of them, so it must run before the requests that should use the new host are built.
 */
package com.melnodex.child.story.base.network;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import codec.Encoder;
import codec.UrlEncoder;
import codec.StringTransformer;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.DeviceInfo;
import com.melnodex.base.utils.Prefs;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.child.story.base.http.HttpClient2;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentType;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.SocialPlatform;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.pay.data.PayChannel;
import com.melnodex.child.story.ui.util.child.ChildAgeUtil;
import com.melnodex.core.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ApiUrls {
    /**
     * Sent as appid in the sendLog, postSmartOral and createOrder bodies; getLimit writes the same
     * value 5 as a literal, and getBotList sends appid 1.
     */
    public static final int APPID = 5;

    public final static String BUY_ALBUM_STUDY = "https://www.tinytunes.example/baby/v1/pay/pages/songs/buyalbum.php?";

    public final static String BUY_ALBUM_WEB = "https://www.tinytunes.example/baby/v1/pay/pages/songs/buyalbum.php?";

    public final static String BUY_VIP_WEB = "https://www.tinytunes.example/baby/v1/pay/pages/songs/buyvipv3_friends.php?paymethod=1";

    /**
     * setDomain never touches this field, so BASE_HOST_NEW and BASE_DATA_HOST_V1_NEW keep the host
     * they received when the class was initialised.
     */
    public static String DOMAIN_NEW = "api.tinytunes.example";

    public static final String MUSIC_TO_ALBUM_URL = "https://musicalbum.mediahub.example/malbum/serv/createalbum.php?musicid=";

    private static final String PAY_HOST = "https://pay.tinytunes.example";
    /**
     * Order, check and verify bodies are posted here without the common parameters; requestCsign
     * uses PAY_V2_ALT_URL, which holds the same address.
     */
    private static final String PAY_V2_URL = "https://api.tinytunes.example/baby/v1/pay/payv2.php";
    private static final String PAY_V2_ALT_URL = "https://api.tinytunes.example/baby/v1/pay/payv2.php";
    private static final String GOODS_URL = "https://pay.tinytunes.example/baby/pay/goods.php";
    /**
     * Default page for buildMyAlbumsUrl; it already carries a query, so that method joins its
     * first extra pair with &.
     */
    private static final String MY_ALBUMS_URL = "https://musicalbum.mediahub.example/malbum/serv/myalbums.php?needstory=1";
    private static final String BB_HOST = "https://bb.mediahub.example";
    /**
     * Fixed at class load on BB_HOST, so getNav is unaffected by setDomain, while BBHD_URL below
     * is built from the initial BASE_HOST.
     */
    private static final String BBHD_FIXED_URL = BB_HOST + "/baby/bbhd.php";

    public static String BASE_HOST_NEW = "https://" + DOMAIN_NEW;
    /**
     * Ends with ?, so the builders that use it append their first pair without a separator and
     * buildCachedRequest then adds &grade= after the query.
     */
    public static String BASE_DATA_HOST_V1_NEW = BASE_HOST_NEW + "/baby/bbedu.php?";

    /**
     * Mutable host; setDomain replaces it together with BASE_HOST, BB_URL, BB_V1_URL,
     * BASE_USER_SERVER and FLOW_PKG_URL. Fields computed from it at class load but not listed in
     * setDomain, such as BBHD_URL, keep the initial host.
     */
    public static String DOMAIN = "bb.tinytunes.example";
    public static String EDU_DOMAIN = "edu.tinytunes.example";
    public static String BASE_HOST = "https://" + DOMAIN;
    public static String BASE_EDU_HOST = "https://" + EDU_DOMAIN;
    private static String BB_URL = BASE_HOST + "/baby/bb.php?";
    private static String BB_V1_URL = BASE_HOST + "/baby/v1/bb.php?";

    public static String EDU_LIST_HOST = BASE_EDU_HOST + "/ddedu/api/v1/list.php?";
    public static String EDU_LOG_HOST = BASE_EDU_HOST + "/ddedu/api/v1/log.php?";

    /**
     * Users, works and social endpoints; callers append their own ?act= or ?action= pair directly
     * after this path, because it has no query of its own.
     */
    public static String BASE_USER_SERVER = BASE_HOST + "/baby/usr/userv2.php";
    private static String FLOW_PKG_URL = BASE_HOST + "/baby/flowpkg.php?";
    /**
     * Default cache timeout used by buildDefaultRequest, 60 * 60 = 3600; getNavCached, getEduConf
     * and the user-server lists pass their own values instead.
     */
    private static int CACHE_TIMEOUT = 60 * 60;
    /**
     * Default cache mode passed alongside CACHE_TIMEOUT; other callers pass 1, 2, 20 or 30
     * explicitly.
     */
    private static int CACHE_MODE = 2;

    /**
     * Static final, so it is computed once from the initial BASE_HOST, and setDomain does not
     * change the host used by searchByKeyword and getVideo.
     */
    private static final String BBHD_URL = BASE_HOST
            + "/baby/bbhd.php";
    /**
     * Filled lazily by getCommonParams on its first call and then reused for the life of the
     * process, so AppInfo2 values that change afterwards are not reflected in later URLs.
     */
    private static StringBuilder COMMON_PARAMS = null;

    /**
     * Bot service base, used by getToken, getLimit, sendLog and getBotList; each appends its own
     * ?act= pair.
     */
    public static String BASE_DATA_BOT = "https://api.tinytunes.example/baby/v1/bot/api.php";
    /**
     * Private, so postSmartOral is its only user; the common parameters are appended after
     * ?act=smartoral.
     */
    private static String TOKEN_URL = "https://api.tinytunes.example/baby/v1/token.php";

    /**
     * 使用默认的cache时长与模式构建请求
     */
    private static NetworkRequest buildDefaultRequest(String url, String cacheKey,
                                                      String urlKey) {
        // Delegates with CACHE_TIMEOUT and CACHE_MODE; whether any cache is actually set still
        // depends on cacheKey being non-empty inside buildCachedRequest.
        return buildCachedRequest(url, cacheKey, CACHE_TIMEOUT, CACHE_MODE, urlKey);
    }

    /**
     * 构建无cache模式 cacheKey = "" urlKey = ""
     */
    private static NetworkRequest requestUncached(String url) {
        // Empty keys make buildCachedRequest skip setCacheKey, setCacheTimeout, setCacheMode and
        // setUrlKey, but the grade pair and common parameters are still appended to the URL.
        return buildDefaultRequest(url, "", "");
    }

    /**
     * 构建带cache的请求，url后追加grade参数与公共参数
     *
     * @param url      绝对URL
     * @param cacheKey 为空时不设置cache
     * @param urlKey   为空时不设置urlKey
     * @return
     */
    private static NetworkRequest buildCachedRequest(String url, String cacheKey,
                                                     int cacheTimeout, int cacheMode, String urlKey) {
        // The grade pair built below is appended to the URL and also to cacheKey and urlKey, so
        // the same list fetched under a different child profile gets its own cache entry.
        NetworkRequest request = new NetworkRequest();
        StringBuilder paramString = new StringBuilder();
        // Adds & unless the URL ends with ?, so a bare base ending in ? yields ?grade= while
        // BB_URL plus a query yields ...&grade=.
        if (url != null && !url.endsWith("?")) {
            paramString.append("&");
        }
        paramString.append("grade=");
        int sex = ChildAgeUtil.getGender();
        int grade = ChildAgeUtil.getGrade();
        //未设置性别或年级时统一为-1
        if (sex == -1 || grade == -2 ||
                grade == -1) {
            sex = -1;
            grade = -1;
        }

        paramString.append(sex + "_" + grade);
        // The common string always begins with &, so it follows the grade pair directly; the final
        // URL is base plus query plus &grade=x_y plus &did=...&sysver=....
        url = appendCommonParams(url + paramString.toString());
        request.setUrl(url);
        // The cache key receives the same grade suffix as the URL but not the common parameters,
        // so device id, version and channel never enter it.
        if (!StringUtils.isEmpty(cacheKey)) {
            request.setCacheKey(cacheKey + paramString.toString());
            request.setCacheTimeout(cacheTimeout);
            request.setCacheMode(cacheMode);
        }
        if (!StringUtils.isEmpty(urlKey)) {
            request.setUrlKey(urlKey + paramString.toString());
        }

        return request;
    }

    /**
     * Sends a form body of two pairs, act and data, where data is the JSON text passed through
     * Encoder.encode. The URL is used as given, so callers that want the common parameters add
     * them first with appendCommonParams; no cache or grade pair is applied here.
     */
    private static NetworkRequest buildPostRequest(String url, String actName, String data) {
        NetworkRequest request = new NetworkRequest();
        request.setUrl(url);
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("act", actName));
        String e = "data";
        paramsList.add(new BasicNameValuePair(e, Encoder.encode(data)));
        // Logs the encoded body at info level under the tag data.
        Log.i(e, Encoder.encode(data));
        request.setParams(paramsList);
        return request;
    }

    /**
     * Returns the same string on every call after the first; each pair starts with &, so the
     * result can be appended to a URL that already has a query.
     */
    public static String getCommonParams() {
        if (COMMON_PARAMS == null) {
            COMMON_PARAMS = new StringBuilder();
            COMMON_PARAMS.append("&did=").append(AppInfo2.DEVICE_ID);
            COMMON_PARAMS.append("&ver=").append(AppInfo2.VERSION);
            COMMON_PARAMS.append("&pkg=").append(AppInfo2.PACKAGE_NAME);
            COMMON_PARAMS.append("&channel=").append(AppInfo2.UMENG_CHANNEL);
            COMMON_PARAMS.append("&isar=1");
            COMMON_PARAMS.append("&sysver=").append(Build.VERSION.RELEASE);
        }
        return COMMON_PARAMS.toString();
    }

    /**
     * 获取已购列表
     */
    public static NetworkRequest getBuyList(int page, int pagesize, String method) {
        // The query starts at type=buylist so it can also serve as the cache and URL key; user
        // identifiers are added only when someone is signed in, and unionId only when non-empty.
        StringBuilder paramString = new StringBuilder().append("type=buylist");
        // 添加上本地用户信息
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            paramString.append("&openId=" + user.getOpenId());
            paramString.append("&uid=" + user.getUid());
            if (!TextUtils.isEmpty(user.getUnionId())) {
                paramString.append("&unionId=" + user.getUnionId());
            }

        }

        paramString.append("&method=" + method);
        paramString.append("&pg=" + page);
        paramString.append("&ps=" + pagesize);
        // The host here is a literal, so setDomain does not affect this request; because openId
        // and uid are in the key, each account caches its own list.
        return buildDefaultRequest("https://api.tinytunes.example/baby/v1/bb.php?"
                        + paramString.toString(), paramString.toString(),
                paramString.toString());
    }

    /**
     * 批量获取资源信息
     */
    public static NetworkRequest getResInfo(int[] ids, int method) {
        StringBuilder paramString = new StringBuilder().append("type=resinfo");
        String id = "";
        // Joins the ids with commas, for example {3, 7, 9} gives 3,7,9; an empty array leaves ids=
        // with no value.
        for (int i = 0; i < ids.length; i++) {
            if (i == 0) {
                id = id + ids[i];
            } else {
                id = id + "," + ids[i];
            }
        }
        paramString.append("&ids=" + id);
        paramString.append("&method=" + method);
        // 添加上本地用户信息
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            paramString.append("&uid=" + user.getUid());
            if (!TextUtils.isEmpty(user.getUnionId())) {
                paramString.append("&unionId=" + user.getUnionId());
            }
            paramString.append("&openId=" + user.getOpenId());
        }
        // Because uid, unionId and openId are part of the key, each signed-in account caches its
        // own result, separate from guests.
        return buildDefaultRequest("https://api.tinytunes.example/baby/bbedu.php?"
                        + paramString.toString(), paramString.toString(),
                paramString.toString());
    }

    public static NetworkRequest getGoodsList() {
        StringBuilder paramString = new StringBuilder();
        // Leading ? because GOODS_URL has no query; the cache and URL keys therefore start with
        // ?act=getlist.
        paramString.append("?act=getlist");
        paramString.append("&interver=1");
        return buildDefaultRequest(GOODS_URL + paramString.toString(),
                paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getRecAlbum(int current_grade) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=recalbum");
        paramString.append("&id=");
        // The caller's grade value is sent as id, independent of the grade pair that
        // buildCachedRequest adds from ChildAgeUtil.
        paramString.append(current_grade);
        paramString.append("&interver=" + 3);
        return buildDefaultRequest(BB_V1_URL + paramString.toString(), paramString.toString(),
                paramString.toString());
    }

    public static NetworkRequest searchByKeyword(String keyword, int pagenum, String searchType) {
        StringBuilder paramString = new StringBuilder();
        try {
            // The encoded keyword is what enters both the URL and the cache key; if UTF-8 were
            // unavailable the raw keyword would be kept.
            keyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paramString.append("?searchtype=" + searchType);

        paramString.append("&act=search");
        // Page size is fixed at 50 here; only the page number comes from the caller.
        paramString.append("&pagesize=50");
        paramString.append("&page=" + pagenum);
        paramString.append("&keyword=" + keyword);
        // BBHD_URL has no ?, which is why the query above begins with ?.
        return buildDefaultRequest(BBHD_URL + paramString.toString(),
                paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getNav(int listid) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=getnav");
        paramString.append("&parentType=" + listid);
        // Uses the fixed BB_HOST address, so this request ignores setDomain.
        return buildDefaultRequest(BBHD_FIXED_URL + paramString.toString(),
                paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getListPage(int nextPage, String listid, String sex) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=getlist");
        paramString.append("&pagesize=30");
        paramString.append("&page=" + nextPage);
        paramString.append("&listid=" + listid);
        // The sex argument is sent under the name grade.
        paramString.append("&grade=" + sex);
        paramString.append("&hasseq=0");
        return buildDefaultRequest(BB_URL + paramString.toString(),
                paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getVideosByCollect(int nextPage, String listid) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=getvideos");
        paramString.append("&pagesize=30");
        paramString.append("&page=" + nextPage);
        // The listid argument is sent as collectid.
        paramString.append("&collectid=" + listid);
        paramString.append("&hasseq=0");
        return buildDefaultRequest(BB_URL + paramString.toString(),
                paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getListV2(int ccid, int nextPage, int pagesize) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=getlistv2&");
        paramString.append("pid=");
        paramString.append(ccid);
        paramString.append("&page=").append(nextPage);
        paramString.append("&pagesize=").append(pagesize);
        paramString.append("&interver=5");
        return buildDefaultRequest(BB_URL + paramString.toString(),
                paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getEduList(int cid, int nextPage, int pagesize) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("act=getlist");
        paramString.append("&pid=");
        paramString.append(cid);
        paramString.append("&pg=").append(nextPage);
        paramString.append("&ps=").append(pagesize);
        paramString.append("&interver=5");
        // Appending v2 to the cache key keeps these entries apart from any other entry built from
        // the same query; the URL key is left without it.
        return buildDefaultRequest(EDU_LIST_HOST + paramString.toString(),
                paramString.toString() + "v2", paramString.toString());
    }

    public static NetworkRequest getEduListWithDefaults() {
        // A fixed http URL serves as its own cache and URL key; buildCachedRequest adds &grade=
        // because the URL does not end with ?.
        String url = "http://bb.tinytunes.example/baby/game.php?act=sharelist&rid=10055";
        return buildDefaultRequest(url, url, url);
    }

    public static NetworkRequest getList(int pid, int pg, int ps) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=list");
        paramString.append("&pid=" + pid);
        paramString.append("&pg=" + pg);
        paramString.append("&ps=" + ps);
        //接口版本
        paramString.append("&interver=7");
        // VIP users get vip=1 and viptype=1 here without a hasVipAccess check, unlike
        // appendListParams, which can send viptype=2.
        if (UserManager.getInstance().isVip()) {
            paramString.append("&vip=1");
            paramString.append("&viptype=1");
        }
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            paramString.append("&uid=" + user.getUid());
            if (!TextUtils.isEmpty(user.getUnionId())) {
                paramString.append("&unionId=" + user.getUnionId());
            }
        }
        // Since uid and unionId join the key, signed-in and guest results are cached separately.
        return buildDefaultRequest(BASE_DATA_HOST_V1_NEW
                + paramString.toString(), paramString.toString(), paramString.toString());
    }

    /**
     * 带game参数的列表
     */
    public static NetworkRequest getListWithGame(int pid, int isGame, int pg, int ps) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=list");
        paramString.append("&pid=" + pid);
        // isGame is sent as the given number, whereas getCategoryList only adds isgame=1 when its
        // flag is true.
        paramString.append("&isgame=" + isGame);
        paramString.append("&pg=" + pg);
        paramString.append("&ps=" + ps);
        //接口版本
        paramString.append("&interver=7");
        if (UserManager.getInstance().isVip()) {
            paramString.append("&vip=1");
            paramString.append("&viptype=1");
        }
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            paramString.append("&uid=" + user.getUid());
            if (!TextUtils.isEmpty(user.getUnionId())) {
                paramString.append("&unionId=" + user.getUnionId());
            }
        }
        return buildDefaultRequest(BASE_DATA_HOST_V1_NEW
                + paramString.toString(), paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getAlbumList(int cid, int nextPage, int pagesize) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("act=getalbumlist");
        paramString.append("&pid=");
        paramString.append(cid);
        paramString.append("&pg=").append(nextPage);
        paramString.append("&ps=").append(pagesize);
        return buildDefaultRequest(EDU_LIST_HOST + paramString.toString(),
                paramString.toString() + "v2", paramString.toString());
    }

    public static NetworkRequest getCategoryList(int parentId, int nextPage, int pagesize) {
        // Chains to the five-argument form with isGame false and filterid 0, so neither isgame nor
        // catid is sent.
        return getCategoryList(parentId, nextPage, pagesize, 0);
    }

    public static NetworkRequest getCategoryList(int parentId, int nextPage, int pagesize,
                                                 int filterid) {
        return getCategoryList(parentId, nextPage, pagesize, false, filterid);
    }

    /**
     * 获取某个主页分类下面的列表
     *
     * @param parentId
     * @param nextPage
     * @param pagesize
     * @param isGame
     * @param filterid 大于0时追加catid
     * @return
     */
    public static NetworkRequest getCategoryList(int parentId, int nextPage, int pagesize,
                                                 boolean isGame, int filterid) {
        StringBuilder paramString = new StringBuilder();
        // The whole URL, host included, is built into one string and reused as the cache and URL
        // key.
        paramString.append(BASE_DATA_HOST_V1_NEW);
        // appendListParams writes type=list directly after the ? that ends BASE_DATA_HOST_V1_NEW.
        appendListParams(paramString, parentId, nextPage, pagesize);
        if (isGame)
            paramString.append("&isgame=1");
        // Example: filterid 12 adds &catid=12; zero or a negative value adds nothing.
        if (filterid > 0) {
            paramString.append("&catid=" + filterid);
        }
        paramString.append("&interver=5");
        return buildDefaultRequest(paramString.toString(), paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getPid33Games(int nextPage, int pagesize) {
        // Shortcut for getGames with parent id 33.
        return getGames(33, nextPage, pagesize);
    }

    /**
     * 游戏的分类
     *
     * @param parentId 父节点id
     * @param nextPage 页码
     * @param pagesize 页大小
     */
    public static NetworkRequest getGames(int parentId, int nextPage, int pagesize) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=getgames");
        paramString.append("&interver=8");
        paramString.append("&pid=").append(parentId);
        paramString.append("&page=").append(nextPage);
        paramString.append("&pagesize=").append(pagesize);
        String paramsStr = paramString.toString();
        // The v2 suffix goes only into the cache key, as in getEduList.
        return buildDefaultRequest(BB_URL + paramsStr, paramsStr + "v2", paramsStr);
    }

    /**
     * 视频的分类
     *
     * @param parentId 父节点id
     * @param nextPage 页码
     * @param pagesize 页大小
     */
    public static NetworkRequest getShowListGame(int parentId, int nextPage, int pagesize) {
        // isGame true adds isgame=1, so game and non-game lists of the same parent get different
        // keys.
        return getShowList(parentId, nextPage, pagesize, true);
    }

    /**
     * 视频的分类
     *
     * @param parentId 父节点id
     * @param nextPage 页码
     * @param pagesize 页大小
     */
    public static NetworkRequest getShowListNoGame(int parentId, int nextPage, int pagesize) {
        return getShowList(parentId, nextPage, pagesize, false);
    }

    /**
     * 主页面分类
     */
    public static NetworkRequest getMainTab() {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=maintab");
        paramString.append("&interver=1");
        String paramsStr = paramString.toString();
        return buildDefaultRequest(BB_V1_URL + paramsStr, paramsStr,
                paramsStr);
    }

    /**
     * 主页面分类下的子分类
     *
     * @param parentType
     */
    public static NetworkRequest getNavCached(int parentType) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=getnav");
        paramString.append("&parentType=");
        paramString.append(parentType);
        paramString.append("&interver=6");
        // Cached with timeout 60 * 60 * 24 * 365 = 31,536,000 and mode 1, far above the 3600
        // default and still within int range.
        return buildCachedRequest(BB_URL + paramString.toString(),
                paramString.toString(), 60 * 60 * 24 * 365, 1, paramString.toString());
    }

    public static NetworkRequest getStoryBz(int nextPage, int pagesize) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=storybz");
        paramString.append("&pg=").append(nextPage);
        paramString.append("&ps=").append(pagesize);
        return buildDefaultRequest(BB_V1_URL + paramString.toString(), paramString.toString(),
                paramString.toString());
    }

    public static NetworkRequest getKalaokList(int id, int nextPage, int pagesize) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=kalaok");
        // 仅在第一页时带上id
        if (id != 0 && nextPage == 0) {
            paramString.append("&id=").append(id);
        }
        paramString.append("&pg=").append(nextPage);
        paramString.append("&ps=").append(pagesize);
        return buildDefaultRequest(BB_V1_URL + paramString.toString(), paramString.toString(),
                paramString.toString());
    }

    /**
     * 热词
     */
    public static NetworkRequest getHotKeyV1() {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=hotkey");
        return buildDefaultRequest(BASE_DATA_HOST_V1_NEW + paramString.toString(), paramString.toString(), paramString.toString());
    }

    /**
     * 搜索关键词提示
     */
    public static NetworkRequest getKeyTips(String keyWord) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=keytips");
        String encodedKeyWord = keyWord;
        // A null keyword skips encoding, and the concatenation below then writes keyword=null.
        if (keyWord != null) {
            try {
                encodedKeyWord = URLEncoder.encode(keyWord, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Falls back to the raw text if UTF-8 encoding is unavailable.
                encodedKeyWord = keyWord;
            }
        }
        paramString.append("&keyword=" + encodedKeyWord);
        return buildDefaultRequest(BASE_DATA_HOST_V1_NEW + paramString.toString(), paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getHotList(int nextPage, int pagesize) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=gethotlist");
        paramString.append("&pg=").append(nextPage);
        paramString.append("&ps=").append(pagesize);
        paramString.append("&interver=").append(2);
        // Cached with timeout 60 and mode 20 instead of the defaults; the same values are used by
        // the other user-server lists when the data is not the signed-in user's own.
        return buildCachedRequest(BASE_USER_SERVER + paramString.toString(),
                paramString.toString(), 60, 20, paramString.toString());
    }

    public static NetworkRequest getNewList(int nextPage, int pagesize) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=getnewlist");
        paramString.append("&pg=").append(nextPage);
        paramString.append("&ps=").append(pagesize);
        paramString.append("&interver=").append(2);
        return buildCachedRequest(BASE_USER_SERVER + paramString.toString(),
                paramString.toString(), 60, 20, paramString.toString());
    }

    public static NetworkRequest getDsVideoList(int nextPage, int pagesize, int pid) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=dsvideo");
        paramString.append("&pg=").append(nextPage);
        paramString.append("&ps=").append(pagesize);
        paramString.append("&pid=").append(pid);
        // Mode 30 here, unlike the 20 used by the neighbouring user-server lists.
        return buildCachedRequest(BASE_USER_SERVER + paramString.toString(),
                paramString.toString(), 60, 30, paramString.toString());
    }

    public static NetworkRequest getStarUsers(int nextPage, int pagesize) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=getstaruser");
        paramString.append("&pg=").append(nextPage);
        paramString.append("&ps=").append(pagesize);
        return buildDefaultRequest(BASE_USER_SERVER + paramString.toString(), paramString.toString(), paramString.toString());
    }

    /**
     * 新的搜索结果列表
     */
    public static NetworkRequest search(String keyword, int searchsource, int nextPage,
                                        int method) {
        // Returns null for an empty keyword, so callers must check the result before sending it.
        if (StringUtils.isEmpty(keyword)) {
            return null;
        }
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=search");
        paramString.append("&pg=").append(nextPage);
        paramString.append("&ps=30");
        // -1 means no method pair, which is what searchSimple passes.
        if (method != -1) {
            paramString.append("&method=" + method);
        }
        paramString.append("&keyword=");
        try {
            // The keyword is first transformed by StringTransformer and then URL-encoded; on an
            // encoding failure the method returns null instead of sending a raw keyword.
            paramString.append(URLEncoder.encode(
                    StringTransformer.transform(keyword), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return buildDefaultRequest(BASE_DATA_HOST_V1_NEW + paramString.toString(), paramString.toString(), paramString.toString());
    }

    public static NetworkRequest searchSimple(String keyword, int searchSource) {
        // Requests the first page with no method pair.
        return search(keyword, searchSource, 0, -1);
    }

    public static NetworkRequest searchV2(String keyword, int nextPage, int ps) {
        // Same null contract as search: an empty keyword returns null, and so does an encoding
        // failure below.
        if (StringUtils.isEmpty(keyword)) {
            return null;
        }
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=searchv2");
        paramString.append("&page=").append(nextPage);
        paramString.append("&pagesize=").append(ps);
        paramString.append("&interver=6");
        paramString.append("&keyword=");
        try {
            paramString.append(URLEncoder.encode(
                    StringTransformer.transform(keyword), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return buildDefaultRequest(BB_URL + paramString.toString(), paramString.toString(), paramString.toString());
    }

    /**
     * 视频的分类
     *
     * @param parentId 父节点id
     * @param nextPage 页码
     * @param pagesize 页大小
     */
    public static NetworkRequest getShowList(int parentId, int nextPage, int pagesize,
                                             boolean isGame) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=getlistv2");
        paramString.append("&act=show");
        // Both type=getlistv2 and act=show are sent; isgame=1 appears only for game lists.
        if (isGame)
            paramString.append("&isgame=1");
        paramString.append("&pid=").append(parentId);
        paramString.append("&page=").append(nextPage);
        paramString.append("&pagesize=").append(pagesize);
        return buildDefaultRequest(BB_URL + paramString.toString(), paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getPid49List(int nextPage, int pagesize) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("type=list");
        // Parent id 49 is fixed here, with interver=4 rather than the 7 used by getList.
        paramString.append("&pid=").append(49);
        paramString.append("&interver=4");
        paramString.append("&pg=" + nextPage);
        paramString.append("&ps=" + pagesize);
        return buildDefaultRequest(BASE_DATA_HOST_V1_NEW + paramString.toString(), paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getQuitAd() {
        StringBuilder paramString = new StringBuilder();
        // The key is the full BB_URL plus query, so after setDomain a new cache key is used.
        paramString.append(BB_URL);
        paramString.append("type=quitad");
        return buildDefaultRequest(paramString.toString(), paramString.toString(), paramString.toString());
    }

    /**
     * 上传视频
     *
     * @param name
     * @param coverurl
     * @param bos
     * @param duration
     * @param melnodexTag
     * @return
     */
    public static NetworkRequest uploadVideo(String name, String coverurl, String bos,
                                             int duration, String melnodexTag) {
        // Requires a signed-in user and returns null otherwise; cover and uavatar are included
        // only when non-empty.
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", user.getUid());
        params.put("uname", user.getName());
        params.put("name", name);
        params.put("duration", duration);
        params.put("tag", melnodexTag);
        params.put("prod", AppInfo2.INSTALL_SOURCE);
        if (!StringUtils.isEmpty(coverurl)) {
            params.put("cover", coverurl);
        }
        if (!StringUtils.isEmpty(user.getIcon())) {
            params.put("uavatar", user.getIcon());
        }
        params.put("bos", bos);
        try {
            // Any exception while building the JSON or the request is swallowed, and the method
            // returns null.
            JSONObject jobj = new JSONObject(params);
            // The common parameters ride on the URL while the fields travel in the encoded data
            // body.
            String url = appendCommonParams(BASE_USER_SERVER + "?action=upvideo");
            String act = "upvideo";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;

    }

    public static NetworkRequest bindVip(long uid, String did) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("did", did);
        try {
            JSONObject jobj = new JSONObject(params);
            // Posts uid and did with act bindvip, while the URL carries action=bind.
            String url = appendCommonParams(BASE_USER_SERVER + "?action=bind");
            String act = "bindvip";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest login(DuoUser user) {
        // A null user gives null. did is ANDROID_ID, not the DEVICE_ID used by getCommonParams,
        // and imei is sent only when known.
        if (user == null) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", user.getUid());
        params.put("did", AppInfo2.ANDROID_ID);
        if (!StringUtils.isEmpty(AppInfo2.IMEI)) {
            params.put("imei", AppInfo2.IMEI);
        }
        try {
            JSONObject jobj = new JSONObject(params);
            String url = appendCommonParams(BASE_USER_SERVER + "?action=login");
            String act = "login";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest register(DuoUser user) {
        if (user == null) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // openId, unionId, name, icon and umid are put without emptiness checks; platform is added
        // in its toString form only when it is set.
        params.put("openId", user.getOpenId());
        params.put("unionId", user.getUnionId());
        params.put("did", AppInfo2.ANDROID_ID);
        if (!StringUtils.isEmpty(AppInfo2.IMEI)) {
            params.put("imei", AppInfo2.IMEI);
        }
        params.put("name", user.getName());
        params.put("icon", user.getIcon());
        params.put("umid", user.getUmid());
        if (user.getPlatform() != null) {
            params.put("platform", user.getPlatform().toString());
        }
        try {
            JSONObject jobj = new JSONObject(params);
            String url = appendCommonParams(BASE_USER_SERVER + "?action=reg");
            String act = "reg";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest destroyAccount(DuoUser user) {
        if (user == null) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", user.getUid());
        params.put("did", AppInfo2.ANDROID_ID);
        // openId, unionId and imei are added only when non-empty; the URL uses act=destroy rather
        // than action=.
        if (!TextUtils.isEmpty(user.getOpenId())) {
            params.put("openId", user.getOpenId());
        }
        if (!TextUtils.isEmpty(user.getUnionId())) {
            params.put("unionId", user.getUnionId());
        }
        if (!StringUtils.isEmpty(AppInfo2.IMEI)) {
            params.put("imei", AppInfo2.IMEI);
        }
        try {
            JSONObject jobj = new JSONObject(params);
            String url = appendCommonParams(BASE_USER_SERVER + "?act=destroy");
            String act = "destroy";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest praise(long uid, int vid, boolean isPraise) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("vid", vid);
        // Example: isPraise true sends praise 1, false sends 0.
        params.put("praise", isPraise ? 1 : 0);
        try {
            JSONObject jobj = new JSONObject(params);
            String url = appendCommonParams(BASE_USER_SERVER + "?act=praise");
            String act = "praise";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest follow(long fromUid, long toUid, boolean isFollow) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // fuid comes from fromUid and tuid from toUid; isfollow is 1 for true and 0 for false.
        params.put("fuid", fromUid);
        params.put("tuid", toUid);
        params.put("isfollow", isFollow ? 1 : 0);
        try {
            JSONObject jobj = new JSONObject(params);
            String url = appendCommonParams(BASE_USER_SERVER + "?act=follow");
            String act = "follow";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    /*
     * 粉丝或关注列表
     */
    public static NetworkRequest getFollowList(long uid, boolean isFans, int pagenum,
                                               int pagesize) {
        StringBuilder paramString = new StringBuilder();
        // isFans picks fanslist over followlist.
        if (isFans) {
            paramString.append("?act=fanslist");
        } else {
            paramString.append("?act=followlist");
        }
        paramString.append("&uid=");
        paramString.append(uid);
        paramString.append("&pg=");
        paramString.append(pagenum);
        paramString.append("&ps=");
        paramString.append(pagesize);
        // The signed-in user's own list is fetched uncached; other users' lists use the default
        // cache with the query as key.
        if (isCurrentUser(uid)) {
            String paramsStr = paramString.toString();
            String url = BASE_USER_SERVER + paramsStr;
            return requestUncached(url);
        } else {
            String key = paramString.toString();
            String url = BASE_USER_SERVER + key;
            return buildDefaultRequest(url, key, key);
        }
    }

    /**
     * Returns false when nobody is signed in, so a guest always takes the cached path.
     */
    private static boolean isCurrentUser(long uid) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null && user.getUid() == uid) {
            return true;
        }
        return false;
    }

    /**
     * 个人空间的作品
     */
    public static NetworkRequest getAlbumListByUser(long uid, int pagenum, int pagesize) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        boolean isMine = false;
        if (user != null && user.getUid() == uid) {
            isMine = true;
        }
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=getalist");
        paramString.append("&pg=");
        paramString.append(pagenum);
        paramString.append("&ps=");
        paramString.append(pagesize);
        paramString.append("&uid=");
        paramString.append(uid);
        paramString.append("&mine=");
        paramString.append(isMine ? 1 : 0);
        // isMine both adds mine=1 and bypasses the cache; other users' albums are cached for 60
        // with mode 20.
        if (isMine) {
            return requestUncached(BASE_USER_SERVER + paramString.toString());
        } else {
            return buildCachedRequest(BASE_USER_SERVER + paramString.toString(),
                    paramString.toString(), 60, 20, paramString.toString());
        }
    }

    /**
     * 个人空间的动态
     */
    public static NetworkRequest getHomeList(long uid, int pagenum, int pagesize) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        boolean isMine = false;
        if (user != null && user.getUid() == uid) {
            isMine = true;
        }
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=gethomelist");
        paramString.append("&pg=");
        paramString.append(pagenum);
        paramString.append("&ps=");
        paramString.append(pagesize);
        paramString.append("&uid=");
        paramString.append(uid);
        paramString.append("&mine=");
        paramString.append(isMine ? 1 : 0);
        // Same ownership rule as getAlbumListByUser: own feed uncached, others cached with timeout
        // 60 and mode 20.
        if (isMine) {
            return requestUncached(BASE_USER_SERVER + paramString.toString());
        } else {
            return buildCachedRequest(BASE_USER_SERVER + paramString.toString(),
                    paramString.toString(), 60, 20, paramString.toString());
        }
    }

    /**
     * 关注的动态列表
     */
    public static NetworkRequest getFollowFeeds(long uid, String time, long id, boolean
            desc, int refresh) {
        StringBuilder param = new StringBuilder();
        param.append("?act=followfeeds");
        param.append("&uid=");
        param.append(uid);
        // time is encoded with the one-argument URLEncoder.encode, which uses the platform default
        // charset.
        if (!TextUtils.isEmpty(time)) {
            param.append("&time=");
            param.append(URLEncoder.encode(time));
        }
        // A non-zero id is sent as aid when desc is true and as vid otherwise; an id of 0 sends
        // neither.
        if (id != 0) {
            if (desc) {
                param.append("&aid=");
                param.append(id);
            } else {
                param.append("&vid=");
                param.append(id);
            }
        }
        param.append("&refresh=").append(refresh);
        // The feed is never cached.
        return requestUncached(BASE_USER_SERVER + param.toString());
    }

    public static NetworkRequest getTtActive() {
        // The device id here is ANDROID_ID; this call and the next three sharevip calls are
        // uncached.
        String did = AppInfo2.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        String url = BASE_HOST;
        param.append(url);
        param.append("/baby/sharevip.php");
        param.append("?act=ttactive&did=" + did);
        return requestUncached(param.toString());
    }

    public static NetworkRequest getShareActive() {
        String did = AppInfo2.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        String url = BASE_HOST;
        param.append(url);
        param.append("/baby/sharevip.php");
        param.append("?act=active");
        param.append("&did=" + did);
        return requestUncached(param.toString());
    }

    public static NetworkRequest getShareScore() {
        String did = AppInfo2.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        String url = BASE_HOST;
        param.append(url);
        param.append("/baby/sharevip.php");
        param.append("?act=score");
        param.append("&did=" + did);
        return requestUncached(param.toString());
    }

    public static NetworkRequest getShareConsume() {
        String did = AppInfo2.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        String url = BASE_HOST;
        param.append(url);
        param.append("/baby/sharevip.php");
        param.append("?act=consume");
        param.append("&did=" + did);
        return requestUncached(param.toString());
    }

    public static NetworkRequest getCustomShare() {
        String did = AppInfo2.ANDROID_ID;
        StringBuilder param = new StringBuilder();
        String url = BASE_HOST;
        // The path and query are built without the host, so the cache key stays the same after
        // setDomain while the URL follows BASE_HOST.
        param.append("/baby/sharevip.php");
        param.append("?act=customshare");
        param.append("&did=" + did);
        String key = param.toString();
        url += key;
        return buildDefaultRequest(url, key, key);
    }

    public static NetworkRequest getCustomWxApp() {
        StringBuilder param = new StringBuilder();
        String url = BASE_HOST;
        param.append("/baby/sharevip.php");
        param.append("?act=customwxapp");
        String key = param.toString();
        url += key;
        return buildDefaultRequest(url, key, key);
    }

    public static NetworkRequest getToken() {
        StringBuilder paramString = new StringBuilder();
        // The full bot URL is the key, so the token response is cached under the default 3600
        // timeout.
        paramString.append(BASE_DATA_BOT);
        paramString.append("?act=token");
        String paramsStr = paramString.toString();
        return buildDefaultRequest(paramsStr, paramsStr, paramsStr);
    }

    public static NetworkRequest getLimit(String id, int type) {
        StringBuilder paramString = new StringBuilder();
        paramString.append(BASE_DATA_BOT);
        paramString.append("?act=limit");
        paramString.append("&appid=5");
        // id is appended without encoding.
        paramString.append("&id=" + id);
        paramString.append("&type=" + type);
        String paramsStr = paramString.toString();
        return buildDefaultRequest(paramsStr, paramsStr, paramsStr);
    }

    public static NetworkRequest sendLog(String sendMsg, String recMsg, int rid, String prod) {
        String url = BASE_DATA_BOT;
        url += "?act=log";
        // Builds the POST by hand rather than through buildPostRequest, so fields are sent as
        // plain form pairs without Encoder, and no common parameters or grade pair are added.
        NetworkRequest request = new NetworkRequest();
        request.setUrl(url);
        List<NameValuePair> paramsList = new ArrayList<>();
        String act = "log";
        String paramName = "act";
        paramsList.add(new BasicNameValuePair(paramName, act));
        paramName = "id";
        paramsList.add(new BasicNameValuePair(paramName, AppInfo2.ANDROID_ID));
        paramName = "bid";
        paramsList.add(new BasicNameValuePair(paramName, rid + ""));
        paramName = "appid";
        paramsList.add(new BasicNameValuePair(paramName, APPID + ""));
        paramName = "from";
        paramsList.add(new BasicNameValuePair(paramName, prod));
        paramName = "vip";
        paramsList.add(new BasicNameValuePair(paramName, UserManager.getInstance().isVip() ? "1" : "0"));
        paramName = "msg";
        try {
            // Example: sendMsg hi and recMsg ok become s:hi,r:ok, encoded as s%3Ahi%2Cr%3Aok; an
            // encoding failure returns null.
            String msg = "s:" + sendMsg + ",r:" + recMsg;
            msg = URLEncoder.encode(msg, "UTF-8");
            paramsList.add(new BasicNameValuePair(paramName, msg));
        } catch (Exception e) {
            return null;
        }
        request.setParams(paramsList);
        return request;
    }

    public static NetworkRequest getShareUserVideo(int id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        try {
            JSONObject jobj = new JSONObject(params);
            String url = appendCommonParams(BASE_USER_SERVER + "?action=uvideoshare");
            String act = "uvideoshare";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest postSmartOral() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", APPID);
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("uid", user.getUid());
        }
        params.put("did", AppInfo2.ANDROID_ID);
        // Whole seconds, for example 12,345,678 ms gives 12,345.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        params.put("ver", 0);

        try {
            JSONObject jobj = new JSONObject(params);
            String url = appendCommonParams(TOKEN_URL + "?act=smartoral");
            String act = "smartoral";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest updateUserInfo(HashMap<String, Object> params) {
        try {
            // The caller's map is serialized as given; no signed-in check is made here.
            JSONObject jobj = new JSONObject(params);
            String url = appendCommonParams(BASE_USER_SERVER + "?action=upinfo");
            String act = "upinfo";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest getUserInfo(long uid) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=getinfo");
        paramString.append("&uid=");
        paramString.append(uid);
        boolean isMine = false;
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null && user.getUid() == uid) {
            isMine = true;
        }
        // Own profile is fetched uncached; others are cached with timeout 60 and mode 20.
        if (isMine) {
            return requestUncached(BASE_USER_SERVER + paramString.toString());
        } else {
            return buildCachedRequest(BASE_USER_SERVER + paramString.toString(),
                    paramString.toString(), 60, 20, paramString.toString());
        }
    }

    public static NetworkRequest deleteStoryWork(long rid) {
        // Delegates to deleteWork with type code 101; deleteAlbumWork uses 1001.
        return deleteWork(101, rid);
    }

    public static NetworkRequest deleteAlbumWork(long rid) {
        return deleteWork(1001, rid);
    }

    public static NetworkRequest getVideo() {
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=getvideo");
        return buildDefaultRequest(BBHD_URL + paramString.toString(),
                paramString.toString(), paramString.toString());
    }

    public static NetworkRequest getEduConfDefault() {
        // Uses EDU_DOMAIN, which setDomain does not change.
        return getEduConf("https://" + EDU_DOMAIN);
    }

    public static NetworkRequest getEduConf(String domain) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("act=getconf");
        // The cache key is only act=getconf plus the grade pair, without the domain, so configs
        // fetched from different domains share one key.
        String url = domain + "/ddedu/ddedu.php?";
        url += paramString.toString();
        return buildCachedRequest(url, paramString.toString(), 60, 2, paramString.toString());
    }

    /**
     * Ignores null or empty input. Only the fields listed below are recomputed; requests already
     * built keep their URLs, and BBHD_URL, the EDU hosts, BASE_HOST_NEW and literal URLs stay as
     * they were.
     */
    public static void setDomain(String domain) {
        if (!StringUtils.isEmpty(domain)) {
            DOMAIN = domain;
            BASE_HOST = "https://" + DOMAIN;
            BB_URL = BASE_HOST + "/baby/bb.php?";
            BASE_USER_SERVER = BASE_HOST + "/baby/usr/userv2.php";
            FLOW_PKG_URL = BASE_HOST + "/baby/flowpkg.php?";
            BB_V1_URL = BASE_HOST + "/baby/v1/bb.php?";
        }
    }

    public static NetworkRequest activateOrder(String phone) {
        String did = AppInfo2.ANDROID_ID;
        StringBuilder paramString = new StringBuilder();
        // phone and did are concatenated unencoded; all flow-package calls use FLOW_PKG_URL, which
        // already ends with ?, and none is cached.
        paramString.append(FLOW_PKG_URL).append("act=activeorder&");
        paramString.append("phone=" + phone + "&did=" + did);
        return requestUncached(paramString.toString());
    }

    public static NetworkRequest reportFlow(String phone, int status) {
        String did = AppInfo2.ANDROID_ID;
        StringBuilder paramString = new StringBuilder();
        paramString.append(FLOW_PKG_URL).append("act=report&");
        paramString.append("phone=" + phone + "&status=" + status + "&did=" + did);
        return requestUncached(paramString.toString());
    }

    public static NetworkRequest queryFlow(String phone) {
        String did = AppInfo2.ANDROID_ID;
        StringBuilder paramString = new StringBuilder();
        paramString.append(FLOW_PKG_URL).append("act=flowquery&");
        paramString.append("phone=" + phone + "&did=" + did);
        return requestUncached(paramString.toString());
    }

    public static NetworkRequest subscribe(String phone, String randkey) {
        String did = AppInfo2.ANDROID_ID;
        StringBuilder paramString = new StringBuilder();
        paramString.append(FLOW_PKG_URL).append("act=subscribe&");
        paramString.append("phone=" + phone + "&randkey=" + randkey + "&did=" + did);
        return requestUncached(paramString.toString());
    }

    public static NetworkRequest activate(String phone, String randkey) {
        String did = AppInfo2.ANDROID_ID;
        StringBuilder paramString = new StringBuilder();
        paramString.append(FLOW_PKG_URL).append("act=active&");
        paramString.append("phone=" + phone + "&randkey=" + randkey + "&did=" + did);
        return requestUncached(paramString.toString());

    }

    public static NetworkRequest unsubscribe(String phone) {
        String did = AppInfo2.ANDROID_ID;
        StringBuilder paramString = new StringBuilder();
        paramString.append(FLOW_PKG_URL).append("act=unsubscribe&");
        paramString.append("phone=" + phone + "&did=" + did);
        return requestUncached(paramString.toString());
    }

    public static NetworkRequest placeOrder(String phone) {
        // imsi comes from DeviceInfo and is concatenated as returned.
        String imsi = DeviceInfo.getImsi();
        String did = AppInfo2.ANDROID_ID;
        StringBuilder paramString = new StringBuilder();
        paramString.append(FLOW_PKG_URL).append("act=order&");
        paramString.append("phone=" + phone + "&imsi=" + imsi + "&did=" + did);
        return requestUncached(paramString.toString());
    }

    public static NetworkRequest requestDevice(String did) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("did", did);
        try {
            JSONObject jobj = new JSONObject(params);
            String url = appendCommonParams(BASE_USER_SERVER + "?action=dev");
            String act = "dev";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest requestCsign(PayChannel channel, String cid, boolean openPage) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("force", openPage);
        // channel.toString() runs before the try block, so a null channel throws instead of
        // returning null.
        params.put("channel", channel.toString());
        int paySex = Prefs.getInt("global_sex", -1);
        int payGrade = Prefs.getInt("global_grade", -1);
        // The grade pair comes from Prefs global_sex and global_grade with -1 defaults, not from
        // ChildAgeUtil; both missing gives -1_-1.
        params.put("grade", paySex + "_" + payGrade);
        try {
            JSONObject jobj = new JSONObject(params);
            String url = PAY_V2_ALT_URL;
            String act = "csign";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest createOrder(PayChannel channel, long uid, String openId, long gid, String buyer, String frm, int frmrid, int frmpid, int frmrootid) {
        // Wraps the single gid in an array and passes count 0, gtype 1 and method 0, so the order
        // omits count but includes gtype=1 and method=0.
        return createOrder(channel, uid, openId, new long[]{gid}, buyer, frm, frmrid, frmpid, frmrootid, 0, 1, 0);
    }

    public static NetworkRequest createOrder(PayChannel channel, long uid, String openId, long[] gids, String buyer, String frm, int frmrid, int frmpid, int frmrootid, int count, int gtype, int method) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channel", channel.toString());
        // One id is sent as a plain number; zero or several ids are put as the long array itself.
        if (gids.length == 1) {
            params.put("gid", gids[0]);
        } else {
            params.put("gid", gids);
        }
        int paySex = Prefs.getInt("global_sex", -1);
        int payGrade = Prefs.getInt("global_grade", -1);
        params.put("grade", paySex + "_" + payGrade);
        // A positive uid sends uid and, when known, unionId; otherwise the device is identified by
        // did.
        if (uid > 0) {
            params.put("uid", uid);
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.getUnionId())) {
                params.put("unionId", user.getUnionId());
            }
        } else {
            params.put("did", AppInfo2.ANDROID_ID);
        }

        if (!TextUtils.isEmpty(openId)) {
            params.put("openId", openId);
        }

        if (!StringUtils.isEmpty(AppInfo2.IMEI)) {
            params.put("imei", AppInfo2.IMEI);
        }
        //追加下单来源信息
        params.put("frm", frm);
        params.put("frmrid", frmrid);
        //父的rid
        params.put("frmpid", frmpid);
        //根的rid
        params.put("frmrootid", frmrootid);
        params.put("buyer", buyer);
        // count and gtype are optional: non-positive values omit them, and method is sent only
        // together with gtype.
        if (count > 0) {
            params.put("count", count);
        }
        if (gtype > 0) {
            params.put("gtype", gtype);
            params.put("method", method);
        }

        params.put("prod", AppInfo2.INSTALL_SOURCE);

        params.put("pkg", AppInfo2.PACKAGE_NAME);

        params.put("appid", APPID);
        try {
            JSONObject jobj = new JSONObject(params);
            String url = PAY_V2_URL;
            String act = "order";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes type=list first with no separator, so the builder must end in ?. With a user present,
     * uid, openId and unionId are appended without emptiness checks.
     */
    private static void appendListParams(StringBuilder param, int pid, int pg, int ps) {
        param.append("type=list");
        param.append("&pid=" + pid);
        param.append("&pg=" + pg);
        param.append("&ps=" + ps);
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            param.append("&uid=" + user.getUid());
            param.append("&openId=" + user.getOpenId());
            param.append("&unionId=" + user.getUnionId());
        }
        // VIP status adds vip=1, then viptype=1 when the user has VIP access, otherwise viptype=2
        // with did, which also covers a VIP state with nobody signed in.
        if (UserManager.getInstance().isVip()) {
            param.append("&vip=1");
            if (user != null && user.hasVipAccess()) {
                param.append("&viptype=1");
            } else {
                param.append("&viptype=2");
                param.append("&did=" + AppInfo2.ANDROID_ID);
            }
        }
    }

    public static NetworkRequest checkPayment(String tid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tid", tid);
        try {
            JSONObject jobj = new JSONObject(params);
            String url = PAY_V2_URL;
            String act = "check";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    /*验证支付参数*/
    public static NetworkRequest verifyPayment(String p) {
        String url = PAY_V2_URL;
        String act = "verify";
        // p is posted as the data field exactly as given; buildPostRequest then encodes it like
        // any JSON body.
        String data = p;
        return buildPostRequest(url, act, data);
    }

    public static NetworkRequest createAlbum(String name, String coverurl) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", user.getUid());
        params.put("uname", user.getName());
        params.put("name", name);
        if (!StringUtils.isEmpty(coverurl)) {
            params.put("cover", coverurl);
        }
        if (!StringUtils.isEmpty(user.getIcon())) {
            params.put("uavatar", user.getIcon());
        }
        try {
            JSONObject jobj = new JSONObject(params);
            String url = appendCommonParams(BASE_USER_SERVER + "?action=mkalbum");
            String act = "mkalbum";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest deleteWork(int type, long id) {
        // Returns null when signed out; the type code comes from the caller, as passed by
        // deleteStoryWork and deleteAlbumWork.
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", user.getUid());
        params.put("rid", id);
        params.put("type", type);
        try {
            JSONObject jobj = new JSONObject(params);

            String url = appendCommonParams(BASE_USER_SERVER + "?action=delworks");
            String act = "delworks";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    public static NetworkRequest uploadWork(String name, String coverurl, String bos,
                                            long albumid, String tag, int srctype, int effectid, int bzid) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", user.getUid());
        params.put("uname", user.getName());
        params.put("name", name);
        params.put("tag", tag);
        if (!StringUtils.isEmpty(coverurl)) {
            params.put("cover", coverurl);
        }
        // albumid 0 omits the albumid field, while srctype, effectid and bzid below are always
        // sent.
        if (albumid != 0) {
            params.put("albumid", albumid);
        }
        if (!StringUtils.isEmpty(user.getIcon())) {
            params.put("uavatar", user.getIcon());
        }
        params.put("bos", bos);
        params.put("srctype", srctype);
        params.put("effectid", effectid);
        params.put("bzid", bzid);
        params.put("prod", AppInfo2.INSTALL_SOURCE);
        try {
            JSONObject jobj = new JSONObject(params);

            String url = appendCommonParams(BASE_USER_SERVER + "?action=upload");
            String act = "upload";
            String data = jobj.toString();
            return buildPostRequest(url, act, data);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取作品标签
     */
    public static NetworkRequest getSvTags(int pid) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=getsvtags");
        paramString.append("&pid=");
        paramString.append(pid);
        return buildDefaultRequest(BASE_USER_SERVER + paramString.toString(), paramString.toString(), paramString.toString());
    }

    /**
     * 获取单个作品信息
     */
    public static NetworkRequest getSvInfo(int id) {
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=svinfo");
        paramString.append("&id=");
        paramString.append(id);
        return buildDefaultRequest(BASE_USER_SERVER + paramString.toString(), paramString.toString(), paramString.toString());
    }

    /**
     * 获取用户作品的列表
     */
    public static NetworkRequest getWorksList(long uid, int pg, int ps) {
        String url = BASE_USER_SERVER + "?act=svworkslist&uid=" + uid
                + "&pg=" + pg + "&ps=" + ps;
        // Works and likes lists are always uncached, whoever the uid belongs to.
        return requestUncached(url);
    }

    /**
     * 获取用户喜欢的作品列表
     */
    public static NetworkRequest getLikeList(long uid, int pg, int ps) {
        String url = BASE_USER_SERVER + "?act=svlikelist&uid=" + uid
                + "&pg=" + pg + "&ps=" + ps;
        return requestUncached(url);
    }

    public static NetworkRequest getSongList(long uid, long albumid, int pagenum,
                                             int pagesize) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        boolean isMine = false;
        if (user != null && user.getUid() == uid) {
            isMine = true;
        }
        StringBuilder paramString = new StringBuilder();
        paramString.append("?act=getslist");
        paramString.append("&pg=");
        paramString.append(pagenum);
        paramString.append("&ps=");
        paramString.append(pagesize);
        paramString.append("&albumid=");
        paramString.append(albumid);
        paramString.append("&mine=");
        paramString.append(isMine ? 1 : 0);
        // Ownership is decided by uid, but the query carries albumid rather than uid.
        if (isMine) {
            return requestUncached(BASE_USER_SERVER + paramString.toString());
        } else {
            return buildCachedRequest(BASE_USER_SERVER + paramString.toString(),
                    paramString.toString(), 60, 20, paramString.toString());
        }
    }

    public static NetworkRequest getHotKeyList() {
        StringBuilder paramString = new StringBuilder();
        StringBuilder url = new StringBuilder();
        url.append(BB_URL);
        paramString.append("type=gethotkey");
        return buildDefaultRequest(url.toString() + paramString.toString(), paramString.toString(),
                paramString.toString());
    }

    public static NetworkRequest reportPlayError(ResType restype, int errortype, int pid, int rid) {
        String url = BB_V1_URL;
        String restypestr = restype.getCode();
        // restype.getCode() supplies the type string, so a null restype throws. Example: errortype
        // 3, pid 10, rid 20 give errcode=3&pid=10&rid=20.
        url += "type=playerr&restype=" + restypestr + "&errcode=" + errortype + "&pid=" + pid + "&rid=" + rid;
        return requestUncached(url);
    }

    public static NetworkRequest checkAppUpdate() {
        StringBuilder paramString = new StringBuilder();
        StringBuilder url = new StringBuilder();
        url.append(BB_URL);
        paramString.append("type=appupdate");
        // Never cached.
        return requestUncached(url.toString() + paramString.toString());
    }


    /**
     * 解析地址重定向
     */
    public static String resolveRedirectUrl(String url) {
        StringBuilder paramString = new StringBuilder();
        paramString.append(BASE_HOST).append("/baby/bb.php?type=geturl&redirect=1&oriurl=");
        // The URL's bytes, in the platform default charset, are passed to UrlEncoder with their
        // length; only the common parameters follow, with no grade pair.
        paramString.append(new String(UrlEncoder.encode(url.getBytes(), url.getBytes().length)));
        paramString.append(getCommonParams());
        String newUrl = paramString.toString();
        // Logs the built URL at debug level under netdebug.
        Logger.d("netdebug", "!!!new url::" + newUrl);
        // Returns HttpClient2.fetch's result for the built URL instead of a NetworkRequest.
        return HttpClient2.fetch(newUrl);
    }

    public static String appendCommonParams(String url) {
        // Plain concatenation; since the common string starts with &, the URL should already
        // contain a query.
        return url + getCommonParams();
    }

    /**
     * 拼接我的专辑页面地址，url为空时使用默认地址
     */
    public static String buildMyAlbumsUrl(String url, String uid, SocialPlatform platform) {
        StringBuilder urlBuilder = new StringBuilder();
        // Example: with no url, uid 42 and QQ, the result is MY_ALBUMS_URL + &ddsrc=erge_ar&dddid=
        // plus DEVICE_ID + &dduid=42&ddut=qq.
        urlBuilder.append(StringUtils.isEmpty(url) ? MY_ALBUMS_URL : url);
        // A URL ending in ? takes ddsrc directly; any other URL, including one with no ? at all,
        // gets &ddsrc.
        if (urlBuilder.toString().endsWith("?")) {
            urlBuilder.append("ddsrc=erge_ar");
        } else {
            urlBuilder.append("&ddsrc=erge_ar");
        }
        urlBuilder.append("&dddid=");
        urlBuilder.append(AppInfo2.DEVICE_ID);
        if (!StringUtils.isEmpty(uid)) {
            urlBuilder.append("&dduid=");
            urlBuilder.append(uid);
        }
        // WEIXIN gives wx, QQ gives qq, and any other platform or null gives dd.
        String userType = platform == SocialPlatform.WEIXIN ? "wx"
                : platform == SocialPlatform.QQ ? "qq" : "dd";
        return urlBuilder.append("&ddut=").append(userType).toString();
    }

    public static String getPresentVipUrl(String fromtype) {
        String url = BASE_HOST + "/baby/pay/presentvip2.php";

        String did = AppInfo2.ANDROID_ID;
        String ddsrc = fromtype;
        // Returns a plain URL string, not a request; fromtype is appended unencoded and no common
        // parameters are added.
        return url + "?did=" + did + "&ddsrc=" + ddsrc;

    }

    public static NetworkRequest getBotList(int pg, int ps) {
        StringBuilder paramString = new StringBuilder();
        paramString.append(BASE_DATA_BOT);
        paramString.append("?act=botlist");
        // Sends the literal appid=1.
        String interver = "appid=" + 1;
        paramString.append("&" + interver);
        paramString.append("&pg=" + pg);
        paramString.append("&ps=" + ps);
        String paramsStr = paramString.toString();
        return buildDefaultRequest(paramsStr, paramsStr, paramsStr);
    }

    public static NetworkRequest getBeanList(CommonBean cb, int page, int pagesize) {
        if (cb == null) {
            return null;
        }
        StringBuilder paramString = new StringBuilder();
        // A null bean gives null. Each case writes its type-specific pairs, and interver, page and
        // pagesize follow. Example: type 1, rid 42, page 0, pagesize 20 gives
        // type=getlist&listid=42&interver=6&page=0&pagesize=20.
        int interval = 6;
        switch (cb.type) {
            case 0:
                paramString.append("type=getcate&cateid=").append(cb.rid);
                break;
            case 1:
                paramString.append("type=getlist&listid=").append(cb.rid);
                break;
            case 3:
                paramString.append("type=gethotkey");
                break;
            case 5:
                paramString.append("type=getlist&listid=15&hotsong=1");
                break;
            case 6:
                paramString.append("type=getlist&listid=68&hotstory=1");
                break;
            case 12:
                paramString.append("type=getcate&cateid=").append(cb.rid);
                break;
            case 13:
                paramString.append("type=getlist&collection=1");
                try {
                    // Encoding errors are swallowed, leaving the sort pair out.
                    String seqMethod = URLEncoder.encode(cb.name, "UTF-8");
                    paramString.append("&sort=").append(seqMethod);
                } catch (Exception e) {
                }
                break;
            case 15:
                // Only this case raises interver to 8.
                interval = 8;
                paramString.append("type=getvideos&collectid=").append(cb.rid);
                // rids above 9990000 also send hasseq with the encoded bean name.
                if (cb.rid > 9990000) {
                    try {
                        String modelName = "hasseq=" + URLEncoder.encode(cb.name, "UTF-8");
                        paramString.append("&" + modelName);
                    } catch (Exception e) {
                    }
                }
                break;
            case 18:
                paramString.append("type=getpicturelist&collectid=").append(cb.rid);
                break;
            case 19:
                paramString.append("type=getpicturestory&rid=").append(cb.rid);
                break;
            case 21:
                // Cartoon style or rid 26 goes to getlistv2 with act=home; any other value asks
                // for the navigation under that rid.
                if (cb.style == ContentType.CARTOON.getStyle() || cb.rid == 26) {
                    paramString.append("type=getlistv2&act=home&pid=");
                } else {
                    paramString.append("type=getnav&parentType=");
                }
                paramString.append(cb.rid);
                break;
            case 26:
                paramString.append("type=getnav&parentType=");
                paramString.append(cb.rid);
                break;
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                try {
                    // Types 29 to 33 share one search form; searchTypeName gives 29 to 32 their
                    // own labels and 33 the label search. A failure during encoding leaves
                    // searchtype without a keyword.
                    paramString.append("type=searchv2&searchtype=").append(searchTypeName(cb.type));
                    paramString.append("&keyword=").append(URLEncoder.encode(StringTransformer.transform(cb.name), "UTF-8"));
                } catch (Exception e) {
                }
                break;
            case 100:
                int ccid = cb.rid;
                paramString.append("type=getlistv2&pid=");
                paramString.append(ccid);
                // isAlbum chooses act=album over act=cat.
                if (cb.isAlbum) {
                    paramString.append("&act=album");
                } else {
                    paramString.append("&act=cat");
                }
                break;
            // An unlisted type writes nothing here, so the query begins with &interver=6.
            default:
        }
        paramString.append("&interver=" + interval);
        paramString.append("&page=");
        paramString.append(page);
        paramString.append("&pagesize=");
        paramString.append(pagesize);
        String paramsStr = paramString.toString();
        return buildDefaultRequest(BB_URL + paramsStr, paramsStr, paramsStr);
    }

    private static String searchTypeName(int searchtype) {
        // Any value outside 29 to 32 returns search.
        switch (searchtype) {
            case 29:
                return "hotkey";
            case 30:
                return "push";
            case 31:
                return "history";
            case 32:
                return "input";
        }
        return "search";
    }

    public static String getShareUrl(CommonBean cb) {
        if (cb == null) {
            return null;
        }
        // equals is called on the constant, so a null resType counts as not Youku. Example: rid 5
        // gives ...index.htm?ddvid=5, while a Youku bean uses its vid as ykvid.
        boolean isYk = ResType.Youku.equals(cb.resType);
        String melnodexShareUrl = "https://dance.mediahub.example/bama/songshare/index.htm";
        if (isYk) {
            melnodexShareUrl = melnodexShareUrl + "?ykvid=" + cb.vid;
        } else {
            melnodexShareUrl = melnodexShareUrl + "?ddvid=" + cb.rid;
        }
        return melnodexShareUrl;
    }
}
