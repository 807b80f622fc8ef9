/*
 * Turns a JSON startup-ad configuration into an enabled flag plus ad fields. The constructor runs
 * parseConfig, which needs the app version between start_ver and end_ver, the current time between
 * start_time and end_time, and the channel absent from disable_src; only then does it copy the
 * display fields. buildAdUrl adds device parameters to the ad URL, and getMinShowSeconds clamps
 * the display time.
 */
package com.melnodex.child.story.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.AppInfo2;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

import channel.ChannelFilter;
import date.DateValue;

import org.json.JSONObject;

import java.math.BigInteger;

public class StartAdConfig {
    private String adUrl;
    private String bigUrl;
    private String apkUrl;

    private String packageName;
    private String appName;
    // 下载的apk的大小
    private long fileSize;

    private String configJson;
    private int minShowSeconds;
    private boolean enabled;

    private static final String TAG = "StartAdConfig";

    /**
     * Empty input disables the ad without parsing; otherwise enabled is whatever parseConfig
     * returns.
     */
    public StartAdConfig(String configJson) {
        this.configJson = configJson;
        if (TextUtils.isEmpty(configJson) || "null" == configJson)
            enabled = false;
        else
            enabled = parseConfig();

    }

    /**
     * 只要有一个条件不满足，就不启动广告
     */
    @SuppressLint("SimpleDateFormat")
    private synchronized boolean parseConfig() {
        Logger.log(TAG, "***************begin read adconfig");
        boolean ret = false;
        if (StringUtils.isEmpty(configJson)) {
            return ret;
        }

        try {
            // Any JSON or parsing error is caught below and disables the ad.
            JSONObject json = new JSONObject(configJson);

            // 启动广告可用的最小版本号
            String startVer = JsonUtils2.optString(json, "start_ver", "0.0.0.0");
            // Versions are compared part by part, numerically where both parts are digits. Without
            // start_ver or end_ver, the defaults let every version pass.
            if (StringUtils.isEmpty(startVer) || compareVersion(startVer, AppInfo2.VERSION_NAME) > 0) {
                return false;
            }
            // 启动广告可用的最大版本号。
            String endVer = JsonUtils2.optString(json, "end_ver", "9.9.9.9");
            if (StringUtils.isEmpty(endVer) || compareVersion(endVer, AppInfo2.VERSION_NAME) < 0) {
                return false;
            }
            // 当前时间
            DateValue curDate = new DateValue();
            // 启动广告开始时间
            String startTime = JsonUtils2.getString(json, "start_time");
            // start_time and end_time are required: an empty value disables the ad, as does a
            // start after now or an end before now.
            if (StringUtils.isEmpty(startTime) || new DateValue(startTime).after(curDate)) {
                return false;
            }
            // 启动广告结束时间
            String endTime = JsonUtils2.getString(json, "end_time");
            if (StringUtils.isEmpty(endTime) || new DateValue(endTime).before(curDate)) {
                return false;
            }
            // 当前渠道在禁用列表中时不显示广告
            String disableSrc = JsonUtils2.getString(json, "disable_src");
            // The ad is disabled only when disable_src is set and the channel filter finds the
            // current channel in it.
            if (!StringUtils.isEmpty(disableSrc) && ChannelFilter.containsChannel(AppInfo2.UMENG_CHANNEL, disableSrc)) {
                return false;
            }
            // 广告展示时长
            minShowSeconds = JsonUtils2.getInt(json, "min_time", 2);
            // 可用，配置广告
            this.adUrl = JsonUtils2.getString(json, "adurl");
            apkUrl = JsonUtils2.getString(json, "apkurl");
            packageName = JsonUtils2.getString(json, "packagename");
            appName = JsonUtils2.getString(json, "appname");
            bigUrl = JsonUtils2.getString(json, "url_big");
            fileSize = JsonUtils2.getLong(json, "filesize");
            // 置为可用
            enabled = true;
            ret = true;
            Logger.log(TAG, "*********load startad success, 应该显示广告**********");
        } catch (Throwable e) {
            Logger.log(TAG, "***************end read adconfig 不显示广告");
            enabled = false;
            ret = false;
        }
        return ret;
    }


    /**
     * Returns null without adUrl; otherwise appends mc and device_id, joined with "&" when the URL
     * already has a query, e.g. "a?x=1" becomes "a?x=1&mc=…&device_id=…".
     */
    public String buildAdUrl() {
        if (StringUtils.isEmpty(adUrl))
            return null;

        StringBuilder urlBuffer = new StringBuilder();
        urlBuffer.append(adUrl);
        if (adUrl.contains("?")) {
            urlBuffer.append("&mc=");
        } else {
            urlBuffer.append("?mc=");
        }
        urlBuffer.append(AppInfo2.MAC_ADDR).append("&device_id=").append(AppInfo2.DEVICE_ID);

        return urlBuffer.toString();
    }

    /**
     * Example: "1.10" vs "1.9" compares 10 with 9 and is positive; "1.2" vs "1.2.0" pads with "0"
     * and returns 0; BigInteger handles digit runs too long for int.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                // A part that is not all digits compares as text, so "1a" vs "1b" is negative.
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMinShowSeconds() {
        // Clamps to 1..5 seconds: 8 gives 5, and 0, the value left when parsing stopped before
        // min_time, gives 1.
        int minShowSeconds = this.minShowSeconds;
        if (minShowSeconds > 5)
            minShowSeconds = 5;
        else if (minShowSeconds < 1)
            minShowSeconds = 1;
        return minShowSeconds;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public long getFileSize() {
        return fileSize;
    }
}
