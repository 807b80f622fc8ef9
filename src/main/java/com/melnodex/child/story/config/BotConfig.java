/*
 * Holds the bot limits: content length, size, duration, daily and first-day caps, and a record
 * type. Defaults are set at construction and can be replaced from a JSON object.
 */
package com.melnodex.child.story.config;

import com.melnodex.core.utils.JsonUtils2;

import org.json.JSONObject;

public class BotConfig {
    private int maxLength = 1500; // 内容长度
    private int maxSize = 100; // 内容大小
    private int maxDur = 60 * 12; // 时长
    private int daylimit = 100; // 每日上限
    private int firstdaylimit = 100; // 首日上限
    private int recordtype = 0;

    /**
     * A null object leaves every field unchanged. A non-null object resets any missing key to its
     * hard-coded default, even if an earlier call had set a different value.
     */
    public void init(JSONObject json) {
        if (json == null)
            return;
        maxLength = JsonUtils2.getInt(json, "maxlen", 1500);
        maxSize = JsonUtils2.getInt(json, "maxsize", 100);
        maxDur = JsonUtils2.getInt(json, "maxdur", 720);
        daylimit = JsonUtils2.getInt(json, "maxdaycount", 100);
        firstdaylimit = JsonUtils2.getInt(json, "firstdaycount", 100);
        recordtype = JsonUtils2.getInt(json, "recordtype", 0);
    }

    public int getFirstdaylimit() {
        return firstdaylimit;
    }

    public int getDaylimit() {
        return daylimit;
    }

    public int getMaxDur() {
        return maxDur;
    }

    public long getMaxDurMs() {
        // Reads the shared DuoConfig.BOT_CONF rather than this instance, and multiplies the value
        // as hours. For 720 that gives 720 × 3,600,000 = 2,592,000,000 ms, which is larger than
        // the int maximum, so the long literals keep the product from overflowing.
        return DuoConfig.BOT_CONF.getMaxDur() * 60L * 60L * 1000L;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getRecordtype() {
        return recordtype;
    }

}
