/*
 * Holds a user's profile and keeps it in step with the server, local storage and Android parcels.
 * A user is built from server JSON by parseFromJson, patched in place by updateFromJson, saved to
 * preferences as the JSON that toString produces, and read back by fromJsonString. Parcel transfer
 * uses writeToParcel and the Parcel constructor, which must read values in the same order. Follow
 * and like actions call the server first and change local state only after a 200 or 201 reply;
 * likes live in the like DAO keyed by uid, while followed ids live in followIds. The update*
 * profile methods only post to the server and never change this object's fields.
 */
package com.melnodex.child.story.data.user;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.Prefs;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.base.db.DbManager;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkManager2;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import callback.ResultCallback;
import codec.UrlEncoder;
import date.DateValue;

public class DuoUser implements Parcelable {
    private static final String TAG = "DuoUser";
    /**
     * Rebuilds users through the Parcel constructor, so a parceled copy carries only the fields
     * that writeToParcel writes.
     */
    public static final Parcelable.Creator<DuoUser> CREATOR = new Parcelable.Creator<DuoUser>() {
        public DuoUser createFromParcel(Parcel source) {
            return new DuoUser(source);
        }

        public DuoUser[] newArray(int size) {
            return new DuoUser[size];
        }
    };

    /**
     * These key names are shared by the JSON parsers, toString and the postUserUpdate payloads, so
     * changing one affects both the server exchange and the format of users already saved in
     * preferences.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_OPENID = "openId";
    public static final String KEY_UNIONID = "key_unionid";
    public static final String KEY_NAME = "name";
    public static final String KEY_ICON = "icon";
    public static final String KEY_NAME_UPDATE = "name_update";
    public static final String KEY_ICON_UPDATE = "icon_update";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_VIP = "vip";
    public static final String KEY_VIP_TIME = "viptime";
    public static final String KEY_IS_ONLINE = "isonline";
    public static final String KEY_LIKE_IDS = "likes";
    public static final String KEY_BABY_GENDER = "bbgender";
    public static final String KEY_UM_ID = "umid";
    public static final String KEY_BABY_BIRTH = "bbirth";
    public static final String KEY_BG_IMG = "bgimg";
    public static final String KEY_AUTO_PAY = "autopay";
    public static final String KEY_INTRO = "intro";
    public static final String KEY_FOLLOW_LIST = "followlist";
    public static final String KEY_FOLLOW_NUM = "follows";
    public static final String KEY_FAN_NUM = "fans";
    public static final String KEY_WORKS_NUM = "works";


    private SocialPlatform platform;
    private long uid;
    private String openId;
    private String unionId;
    private String name;
    private Gender gender;
    private Gender babyGender;
    private DateValue birthday = null;
    private int age;

    private String icon;
    private String bgImg;
    private String vipTime;
    private String intro;

    /**
     * vip is the level that isVip and hasVipAccess test; vipLevel is copied from the same JSON key
     * while parsing, but setVip does not change it.
     */
    private int vip;
    private int vipLevel;
    /**
     * A nonzero trialVip grants access through hasVipAccess; setVip clears it back to 0.
     */
    private int trialVip;

    private boolean online = false;
    private String umid;
    private int autoPay;
    private int followCount;
    private int fansCount;
    private int worksCount;

    /**
     * Ids of followed users, filled by parseFollowList and by successful follow calls, and
     * serialized as a "|"-joined string.
     */
    private HashSet<Long> followIds = new HashSet<>();

    /**
     * Defaults gender to MALE and icon to an empty string.
     */
    public DuoUser(long uid, String openId, String unionId, String name, SHARE_MEDIA platform) {
        this(uid, openId, unionId, name, platform, Gender.MALE, "", false, false);
    }

    /**
     * Any SHARE_MEDIA other than QQ or WEIXIN maps to UNKNWON.
     */
    public DuoUser(long uid, String openId, String unionId, String name, SHARE_MEDIA platform, Gender gender, String icon, boolean nameUpdate, boolean iconUpdate) {
        this.intro="";
        this.uid = uid;
        this.openId = openId;
        this.unionId = unionId;
        this.name = name;
        this.platform = SocialPlatform.parse(platform);
        this.gender = gender;
        this.icon = icon;
    }

    public DuoUser(long uid, String openId, String unionId, String name, SocialPlatform platform,
                   Gender gender, String icon, boolean nameUpdate, boolean iconUpdate) {
        this.intro = "";
        this.uid = uid;
        this.openId = openId;
        this.unionId = unionId;
        this.name = name;
        this.platform = platform;
        this.gender = gender;
        this.icon = icon;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side shifts every later read. Genders read as MALE only for 1, and birthday is assigned
     * without setBirthday, so age stays 0 on the copy.
     */
    public DuoUser(Parcel in) {
        this.uid = in.readLong();
        this.openId = in.readString();
        this.unionId = in.readString();
        this.name = in.readString();
        this.umid = in.readString();
        this.platform = SocialPlatform.parse(in.readInt());
        this.gender = (in.readInt() == 1 ? Gender.MALE : Gender.FEMALE);
        this.babyGender = (in.readInt() == 1 ? Gender.MALE : Gender.FEMALE);
        this.icon = in.readString();
        this.vip = in.readInt();
        this.vipTime = in.readString();
        this.online = in.readInt() == 1;
        this.autoPay = in.readInt();
        this.bgImg = in.readString();
        this.intro = in.readString();
        String followListStr = in.readString();
        parseFollowList(followListStr);
        String bbStr = in.readString();
        if (!StringUtils.isEmpty(bbStr)) {
            this.birthday = new DateValue(bbStr);
        }
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntro() {
        return intro;
    }

    public String getUnionId() {
        return unionId;
    }


    public int getFansCount() {
        return fansCount;
    }

    public int getWorksCount() {
        return worksCount;
    }

    public void incrementFans() {
        fansCount++;
    }

    public void decrementFans() {
        // Stops at 0, so an extra decrement never yields a negative count.
        fansCount = Math.max(fansCount - 1, 0);
    }


    public String getUmid() {
        return umid;
    }

    public int getAge() {
        return age;
    }

    public String getVipTime() {
        return vipTime;
    }

    public boolean isOnline() {
        return online;
    }

    public SocialPlatform getPlatform() {
        return platform;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public int getTrialVip() {
        return trialVip;
    }

    public boolean isFollowing(long uid) {
        return followIds.contains(uid);
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public void setTrialVip(int trialVip) {
        this.trialVip = trialVip;
    }

    /**
     * Reads the like DAO for this uid, the same table that parseLikeIds and requestLikeAction
     * write.
     */
    public List<Integer> getLikeIds() {
        return DbManager.getInstance().getLikeDao().getLikeIds(uid);
    }

    /**
     * Writes each id with a leading "|", so ids 12 and 34 give "|12|34" in set iteration order,
     * not sorted; an empty set gives "".
     */
    private String buildFollowListString() {
        StringBuilder sb = new StringBuilder();
        Iterator it = followIds.iterator();
        while (it.hasNext()) {
            long id = (long) it.next();
            sb.append("|");
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * Adds to the existing set and never clears it. With "|12|34" the split yields "", "12" and
     * "34"; the empty first piece fails Long.parseLong and is skipped, as is any non-numeric
     * piece, so 12 and 34 are added.
     */
    private void parseFollowList(String followListStr) {
        if (StringUtils.isEmpty(followListStr)) {
            return;
        }
        String[] idarr = followListStr.split("\\|");
        if (idarr == null || idarr.length == 0) {
            return;
        }
        for (String idStr : idarr) {
            try {
                long id = Long.parseLong(idStr);
                followIds.add(id);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Uses the same date-string form that toString and writeToParcel store.
     */
    public String getBirthdayText() {
        return birthday==null?"":(birthday.toDateString());
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public void setBabyGender(Gender gender) {
        this.babyGender = gender;
    }

    public Gender getBabyGender() {
        return babyGender;
    }

    public void setAutoPay(int autoPay) {
        this.autoPay = autoPay;
    }

    /**
     * Any positive autoPay value counts as enabled.
     */
    public boolean isAutoPay() {
        return this.autoPay > 0;

    }

    /**
     * A null argument leaves both birthday and age unchanged.
     */
    public void setBirthday(DateValue birthday) {
        if (birthday == null) {
            return;
        }
        // Age is recomputed only here: 31,536,000 (the seconds in a 365-day year) is passed as the
        // unit to DateValue.sub against a freshly constructed DateValue, and the result is
        // truncated to int.
        this.birthday = birthday;
        // age in whole years
        this.age = (int) (new DateValue().sub(birthday, 60 * 60 * 24 * 365));
    }

    /**
     * FEMALE gives the Chinese word for female; MALE and null both give the word for male.
     */
    public String getGenderText() {
        return this.gender == Gender.FEMALE ? "女" : "男";
    }

    public DateValue getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Returns null for an empty string, for text that is not valid JSON, or when parsing fails;
     * this is the reader for strings saved by saveToPrefs.
     */
    public static DuoUser fromJsonString(String userStr) {
        if (StringUtils.isEmpty(userStr)) {
            return null;
        }
        try {
            return fromJson(new JSONObject(userStr));
        } catch (Exception e) {
            return null;
        }
    }

    public static DuoUser fromJson(JSONObject json) {
        return parseFromJson(json, false);
    }

    /**
     * Builds a new user from server JSON; needUrlEncode means name and intro arrive URL-encoded
     * and are decoded as UTF-8. Any exception makes it return null rather than a partial user. As
     * a side effect, parsing replaces the stored likes for this uid through parseLikeIds.
     */
    public static DuoUser parseFromJson(JSONObject json, boolean needUrlEncode) {
        try {
            Logger.d(TAG, "parseFmJson:" + (json == null ? "null" : json.toString()));
            // uid is read as an int and widened into the long field; a missing uid gives 0, which
            // isLogin treats as not logged in.
            int uid = JsonUtils2.optInt(json, KEY_UID, 0);
            String name = JsonUtils2.optString(json, KEY_NAME, "");
            if (needUrlEncode) {
                name = UrlEncoder.decode(name, "utf-8");
            }
            // Platform is read here as an int code; a missing key defaults to 1 (QQ), and a code
            // outside 0–3 yields a null platform.
            SocialPlatform platform = SocialPlatform.parse(JsonUtils2.optInt(json, KEY_PLATFORM, 1));
            // Only 1 means MALE; 0, a missing key or any other number gives FEMALE.
            Gender gender = (JsonUtils2.optInt(json, KEY_GENDER, 0) == 1 ? Gender.MALE : Gender.FEMALE);
            String iconPath = JsonUtils2.optString(json, KEY_ICON, "");
            String openId = JsonUtils2.optString(json, KEY_OPENID, "");
            String unionId = JsonUtils2.optString(json, KEY_UNIONID, "");
            boolean nameUpdated = JsonUtils2.optBoolean(json, KEY_NAME_UPDATE, false);
            boolean iconUpdated = JsonUtils2.optBoolean(json, KEY_ICON_UPDATE, false);
            int vipLevel = JsonUtils2.optInt(json, KEY_VIP, 0);

            DuoUser du = new DuoUser(uid, openId, unionId, name, platform, gender, iconPath, nameUpdated, iconUpdated);
            du.vipLevel = vipLevel;
            // setVip also resets trialVip to 0.
            du.setVip(vipLevel);
            du.setVipTime(JsonUtils2.optString(json, KEY_VIP_TIME, ""));
            du.setOnline(JsonUtils2.optBoolean(json, KEY_IS_ONLINE, false));
            du.setBabyGender(JsonUtils2.optInt(json, KEY_BABY_GENDER, 0) == 1 ? Gender.MALE : Gender.FEMALE);
            String bb = JsonUtils2.optString(json, KEY_BABY_BIRTH, "");
            // The empty check avoids building a DateValue from ""; setBirthday also computes age.
            if (!StringUtils.isEmpty(bb)) {
                du.setBirthday(new DateValue(JsonUtils2.getString(json, KEY_BABY_BIRTH)));
            }

            String umid = JsonUtils2.optString(json, KEY_UM_ID, "");
            if (!StringUtils.isEmpty(umid)) {
                du.setUmid(umid);
            }

            du.setAutoPay(JsonUtils2.optInt(json, KEY_AUTO_PAY, 0));
            du.setBgImg(JsonUtils2.optString(json, KEY_BG_IMG, ""));

            String intro = JsonUtils2.optString(json, KEY_INTRO, "");
            if (needUrlEncode) {
                intro = UrlEncoder.decode(intro, "utf-8");
            }
            du.setIntro(intro);

            // Example: a followlist of "|5|9" gives two ids and a followCount of 2. An empty or
            // absent list leaves the set empty, so followCount falls back to the follows number
            // sent by the server.
            du.parseFollowList(JsonUtils2.optString(json, KEY_FOLLOW_LIST, ""));
            du.followCount = du.followIds.size();
            if (du.followCount == 0) {
                du.followCount = JsonUtils2.optInt(json, KEY_FOLLOW_NUM, 0);
            }
            du.fansCount = JsonUtils2.optInt(json, KEY_FAN_NUM, 0);
            du.worksCount = JsonUtils2.optInt(json, KEY_WORKS_NUM, 0);

            // Runs last and replaces the like entries for this uid, passing null when the JSON has
            // no likes object.
            du.parseLikeIds(json);
            return du;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Patches this user in place. uid, name, umid, platform, genders, icon, openId, unionId and
     * birthday change only when the JSON value is nonzero, non-empty or, for genders, not -1. vip,
     * vipTime, autoPay, bgImg, intro and likes are always overwritten, so a missing key resets
     * them to 0 or "". Any exception stops the update midway and is swallowed, leaving the fields
     * set before it already changed.
     */
    public void updateFromJson(JSONObject json) {
        try {
            Logger.d(TAG, "updateInfo:" + (json == null ? "null" : json.toString()));
            int uid = JsonUtils2.optInt(json, KEY_UID, 0);
            if (uid != 0) {
                this.uid = uid;
            }
            String name = JsonUtils2.optString(json, KEY_NAME, "");
            if (!StringUtils.isEmpty(name)) {
                this.name = name;
            }
            String umid = JsonUtils2.optString(json, KEY_UM_ID, "");
            if (!StringUtils.isEmpty(umid)) {
                this.umid = umid;
            }
            // Platform is read here as a string such as "qq" or "wx", the form toString writes;
            // "unknown" or any unrecognized value keeps the current platform.
            String platformStr = JsonUtils2.optString(json, KEY_PLATFORM, "unknown");
            SocialPlatform platform = SocialPlatform.parse(platformStr);
            if (platform != SocialPlatform.UNKNWON) {
                this.platform = platform;
            }
            int genderInt = JsonUtils2.optInt(json, KEY_GENDER, -1);
            // 0 means FEMALE, and any other value except the -1 sentinel means MALE.
            if (genderInt != -1) {
                this.gender = (genderInt == 0 ? Gender.FEMALE :
                        Gender.MALE);
            }
            int bbGenderInt = JsonUtils2.optInt(json, KEY_BABY_GENDER, -1);
            if (bbGenderInt != -1) {
                this.babyGender = (bbGenderInt == 0 ? Gender.FEMALE :
                        Gender.MALE);
            }

            String iconPath = JsonUtils2.optString(json, KEY_ICON, "");
            if (!StringUtils.isEmpty(iconPath)) {
                this.icon = iconPath;
            }
            String openId = JsonUtils2.optString(json, KEY_OPENID, "");
            if (!StringUtils.isEmpty(openId)) {
                this.openId = openId;
            }
            String unionId = JsonUtils2.optString(json, KEY_UNIONID, "");
            if (!StringUtils.isEmpty(unionId)) {
                this.unionId = unionId;
            }

            String bb = JsonUtils2.optString(json, KEY_BABY_BIRTH, "");
            if (!StringUtils.isEmpty(bb)) {
                setBirthday(new DateValue(JsonUtils2.getString(json, KEY_BABY_BIRTH)));
            }

            // vipLevel follows vip, but trialVip keeps its value because setVip is not called;
            // vipTime is cleared whenever vip is 0 or missing.
            this.vip = JsonUtils2.optInt(json, KEY_VIP, 0);
            this.vipLevel = this.vip;
            if (this.vip > 0) {
                this.vipTime = JsonUtils2.optString(json, KEY_VIP_TIME, "");
            } else {
                this.vipTime = "";
            }
            String followList = JsonUtils2.optString(json, KEY_FOLLOW_LIST, "");
            // Merges into the current set: ids already followed stay even if absent from this
            // list, and followCount is not recomputed.
            if (!StringUtils.isEmpty(followList)) {
                parseFollowList(followList);
            }
            setAutoPay(JsonUtils2.optInt(json, KEY_AUTO_PAY, 0));
            setBgImg(JsonUtils2.optString(json, KEY_BG_IMG, ""));
            setIntro(JsonUtils2.optString(json, KEY_INTRO, ""));
            parseLikeIds(json);
        } catch (Exception e) {

        }
    }

    /**
     * Example: with pre 1000 and vids "3|7", the stored ids are 1003 and 1007. Empty or
     * non-numeric pieces are skipped, and saveLikes runs in every case, with null when the likes
     * object is missing or vids is empty.
     */
    private void parseLikeIds(JSONObject json) {
        JSONObject likeJson = JsonUtils2.optJSONObject(json, KEY_LIKE_IDS);
        List<CommonBean> mlist = null;
        if (likeJson != null) {
            // ids are sent as offsets from "pre"
            int preId = JsonUtils2.optInt(likeJson, "pre", 0);
            String vids = JsonUtils2.optString(likeJson, "vids", "");
            String[] varr = vids.split("\\|");
            if (!StringUtils.isEmpty(vids) && varr != null && varr.length > 0) {
                mlist = new ArrayList<>();
                for (String vidStr : varr) {
                    try {
                        if (!StringUtils.isEmpty(vidStr)) {
                            int id = Integer.parseInt(vidStr) + preId;
                            CommonBean bean = new CommonBean.Builder().setId(id).build();
                            mlist.add(bean);
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }
        DbManager.getInstance().getLikeDao().saveLikes(uid, mlist);

    }

    /**
     * Adds this user's uid to params, changing the caller's map, then posts it. When callback is
     * null the result is ignored, so no toast appears and UserManager is not notified. retCode 200
     * is success; any other code goes to callback.fail, a null result goes as 0, and a network
     * error goes as -1.
     */
    private void postUserUpdate(HashMap<String, Object> params, final ResultCallback callback) {
        params.put(KEY_UID, getUid());
        NetworkRequest req = ApiUrls.updateUserInfo(params);
        NetworkManager2.getInstance().request(req, null, false, new NetworkCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {
                if (callback == null) {
                    return;
                }
                if (result != null) {
                    int retCode = JsonUtils2.optInt(result, "retCode", 0);
                    if (retCode == 200) {
                        callback.success();
                        ToastUtil.show("用户信息更新成功");
                        UserManager.getInstance().onUserInfoUpdated();
                    } else {
                        ToastUtil.show("用户信息更新失败: " + retCode);
                        callback.fail(retCode);
                    }
                } else {
                    ToastUtil.show("用户信息更新失败: " + 0);
                    callback.fail(0);
                }
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                if (callback != null) {
                    ToastUtil.show("用户信息更新失败,请检查网络状态");
                    callback.fail(-1);
                }
            }
        }, true, true);
    }

    /**
     * Sends the DateValue's date string under the bbirth key; the local birthday and age are not
     * changed here.
     */
    public void updateBirthday(DateValue birthday, ResultCallback callback) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(KEY_BABY_BIRTH, birthday.toDateString());
        postUserUpdate(data, callback);
    }

    /**
     * Sends 1 for MALE and 0 otherwise, the encoding that parseFromJson and updateFromJson read
     * back.
     */
    public void updateBabyGender(Gender gender, ResultCallback callback) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(KEY_BABY_GENDER, gender == Gender.MALE ? 1 : 0);
        postUserUpdate(data, callback);
    }

    public void updateGender(Gender gender, ResultCallback callback) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(KEY_GENDER, gender == Gender.MALE ? 1 : 0);
        postUserUpdate(data, callback);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sent under the nickname key, while the parsers read the display name from the name key.
     */
    public void updateNickname(String nickname, ResultCallback callback) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(KEY_NICKNAME, nickname);
        postUserUpdate(data, callback);
    }

    /**
     * On retCode 200 or 201 this updates followIds and followCount, and an unfollow stops the
     * count at 0. The user is saved to preferences here only when no callback is given. Other
     * codes and network failures (-1) go to the callback and leave local state untouched.
     */
    public void requestFollow(final long followId, final boolean isAdd, final ResultCallback callback) {
        NetworkRequest req = ApiUrls.follow(uid, followId, isAdd);
        NetworkManager2.getInstance().request(req, null, false, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                int retCode = JsonUtils2.optInt(result, "retCode", 0);
                if (retCode == 200 || retCode == 201) {
                    if (isAdd) {
                        followIds.add(followId);
                        followCount++;
                    } else {
                        followIds.remove(followId);
                        followCount--;
                        if (followCount < 0) {
                            followCount = 0;
                        }
                    }
                    if (callback != null) {
                        callback.success();
                    } else {
                        saveToPrefs();
                    }
                } else {
                    if (callback != null) {
                        callback.fail(retCode);
                    }
                }
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                if (callback != null) {
                    callback.fail(-1);
                }
            }
        }, true, true);
    }

    public void follow(long targetId, ResultCallback callback) {
        requestFollow(targetId, true, callback);
    }

    public void unfollow(long targetId, ResultCallback callback) {
        requestFollow(targetId, false, callback);
    }


    /**
     * Answers from the local like table, so it reflects only likes saved by parseLikeIds or by a
     * successful requestLikeAction.
     */
    public boolean isLiked(int vid) {
        return DbManager.getInstance().getLikeDao().isLiked(uid, vid);
    }

    public boolean isVip() {
        return vip > 0;
    }

    /** A user the server has given an id. */
    public boolean isLogin() {
        return uid > 0;
    }

    public void setVip(int vip) {
        this.vip = vip;
        this.trialVip = 0;
    }

    public int getVip() {
        return vip;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * True for either a paid level or a trial, whereas isVip checks only the paid level.
     */
    public boolean hasVipAccess() {
        return vip > 0 || trialVip > 0;
    }

    public void notifyActivity(Activity act) {
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getOpenId() {
        return openId;
    }

    public long getUid() {
        return uid;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void likeVideo(int videoId, ResultCallback callback) {
        requestLikeAction(videoId, true, callback);
    }

    public void unlikeVideo(int videoId, ResultCallback callback) {
        requestLikeAction(videoId, false, callback);
    }

    /**
     * Changes the local like table only after a 200 or 201 reply, so the table never records an
     * action the server rejected. Other codes go to callback.fail, and network errors go as -1.
     */
    private void requestLikeAction(final int videoId, final boolean isLike, final ResultCallback callback) {
        NetworkRequest req = ApiUrls.praise(uid, videoId, isLike);
        NetworkManager2.getInstance().request(req, null, false, new NetworkCallbacks.RemoteCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                int retCode = JsonUtils2.optInt(result, "retCode", 0);
                if (retCode == 200 || retCode == 201) {
                    if (isLike) {
                        DbManager.getInstance().getLikeDao().addLike(uid, videoId);
                    } else {
                        DbManager.getInstance().getLikeDao().removeLike(uid, videoId);
                    }
                    if (callback != null) {
                        callback.success();
                    }
                } else {
                    if (callback != null) {
                        callback.fail(retCode);
                    }
                }
            }
        }, new NetworkCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                if (callback != null) {
                    callback.fail(-1);
                }
            }
        }, true, true);
    }


    /**
     * Stores the toString JSON under "key_cur_user", the format fromJsonString reads; a null
     * toString result is stored as null. Fields that toString omits (vipLevel, trialVip, age and
     * the follow, fan and works counts) are not saved.
     */
    public void saveToPrefs() {
        Logger.d(TAG, "save:" + toString());
        Prefs.putString("key_cur_user",
                toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor's read order of 17 values. A null platform is written as
     * UNKNWON's code 0, and genders are written as 1 for MALE and 0 otherwise, so a null gender
     * reads back as FEMALE. vipLevel, trialVip, age and the counters are not parceled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(openId);
        dest.writeString(unionId);
        dest.writeString(name);
        dest.writeString(umid);
        dest.writeInt((platform == null ? SocialPlatform.UNKNWON : platform)
                .getCode());
        dest.writeInt(gender == Gender.MALE ? 1 : 0);
        dest.writeInt(babyGender == Gender.MALE ? 1 : 0);
        dest.writeString(icon);
        dest.writeInt(vip);
        dest.writeString(vipTime);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(autoPay);
        dest.writeString(bgImg);
        dest.writeString(intro);
        dest.writeString(buildFollowListString());
        dest.writeString((birthday == null ? "" : birthday.toDateString()));
    }

    /**
     * Platform is written in its string form ("qq", "wx", "hw" or "unknown") and left out when
     * null, and bbirth appears only when a birthday is set. Returns null if building the JSON
     * throws. saveToPrefs and logging both use this output, so changing it changes the stored
     * format.
     */
    @Override
    public String toString() {
        HashMap map = new HashMap();
        map.put(KEY_UID, uid);
        map.put(KEY_OPENID, openId);
        map.put(KEY_UNIONID, unionId);
        map.put(KEY_NAME, name);
        map.put(KEY_UM_ID, umid);
        if (platform != null) {
            map.put(KEY_PLATFORM, platform.toString());
        }
        map.put(KEY_GENDER, gender == Gender.MALE ? 1 : 0);
        map.put(KEY_BABY_GENDER, babyGender == Gender.MALE ? 1 : 0);
        map.put(KEY_ICON, icon);
        map.put(KEY_VIP, vip);
        map.put(KEY_VIP_TIME, vipTime);
        map.put(KEY_IS_ONLINE, online);
        map.put(KEY_AUTO_PAY, autoPay);
        map.put(KEY_BG_IMG, bgImg);
        map.put(KEY_INTRO, intro);
        map.put(KEY_FOLLOW_LIST, buildFollowListString());
        if (birthday != null) {
            map.put(KEY_BABY_BIRTH, birthday.toDateString());
        }
        try {
            return (new JSONObject(map)).toString();
        } catch (Throwable ignored) {
        }
        return null;
    }
}
