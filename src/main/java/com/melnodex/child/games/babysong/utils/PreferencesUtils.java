/*
 * Reads and writes app settings in the single SharedPreferences file named by Constants.CONFIG,
 * which getSharedPreferences opens afresh on every call. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background. Besides plain getters and setters,
 * it keeps two persistent random 50/50 flags and a page index that can be read once.
 */
package com.melnodex.child.games.babysong.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.DuoConfig;

import java.util.Random;

public class PreferencesUtils {

    public static boolean ab() {
        int isAb = getSharedPreferences().getInt("ab", -1);
        if (isAb == -1) {
            // nextInt(100) gives 0 to 99, half even and half odd, so ab is 0 or 1 with equal odds.
            // Storing it makes later calls return the first draw, and themeAb does the same under
            // its own key.
            int ab = new Random().nextInt(100) % 2;
            isAb = ab;
            getEditor().putInt("ab", ab).apply();
        }
        return isAb == 1;
    }


    public static int getTotalPlayCount() {
        int count = getSharedPreferences().getInt(Constants.TOTAL_PLAY_COUNT_KEY, 0);
        return count;
    }

    /**
     * Reads, adds one and writes back; with nothing saved, the first call stores 1.
     */
    public static void addTotalPlayCount() {
        int count = getTotalPlayCount();
        count++;
        getEditor().putInt(Constants.TOTAL_PLAY_COUNT_KEY, count).apply();
    }

    public static int getCurMainPage() {
        int page = -1;
        // 一次性数据，取出后即删除
        page = getSharedPreferences().getInt(Constants.CUR_MAIN_PAGE_KEY, -1);
        // A stored one-shot value such as 2 is removed and returned as 3. Otherwise the value
        // saved by saveCurMainPage is returned unchanged, or -1 when none exists.
        if (page >= 0) {
            getEditor().remove(Constants.CUR_MAIN_PAGE_KEY).apply();
            return page + 1;
        }

        page = getSharedPreferences().getInt(Constants.CUR_MAIN_PAGE_KEY2, -1);
        return page;
    }

    public static boolean getSwitchPerRec() {
        return getSharedPreferences().getBoolean(Constants.SWITCH_PER_REC_KEY, true);
    }

    public static boolean themeAb() {
        int isAb = getSharedPreferences().getInt("theme_ab", -1);
        if (isAb == -1) {
            int ab = new Random().nextInt(100) % 2;
            isAb = ab;
            getEditor().putInt("theme_ab", ab).apply();
        }
        return isAb == 1;
    }

    public static void saveCurActivity(String cpage) {
        getEditor().putString(Constants.CUR_ACTIVITY_KEY, cpage).apply();
    }

    public static String getCurActivity() {
        return getSharedPreferences().getString(Constants.CUR_ACTIVITY_KEY, "");
    }


    /* 保存 是否允许收集用户信息 */
    public static void setAdmitPrivacyPolicy() {
        getEditor().putBoolean("is_admit_privacy_policy", true).apply();
    }

    public static boolean isAdmitPrivacyPolicy() {
        return getSharedPreferences().getBoolean("is_admit_privacy_policy", false);
    }

    public static void saveRequestPermisson() {
        getEditor().putBoolean(Constants.REQUEST_PERMISSION_KEY, true).apply();
    }

    public static boolean isRequestPermission() {
        return getSharedPreferences().getBoolean(Constants.REQUEST_PERMISSION_KEY, false);
    }

    public static void setSwitchPerRec(boolean isOn) {
        getEditor().putBoolean(Constants.SWITCH_PER_REC_KEY, isOn).apply();
    }

    /* 时间限制 */

    public static void saveTimeLimit(int time) {
        getEditor().putInt(Constants.TIME_LIMIT_KEY, time).apply();
    }

    public static int getTimeLimit() {
        // When no limit was saved, the default is read from DuoConfig.TIME_LIMIT_CONF.timelimit at
        // the time of the call.
        return getSharedPreferences().getInt(Constants.TIME_LIMIT_KEY, DuoConfig.TIME_LIMIT_CONF.timelimit);
    }


    /**
     * 锁定解锁
     */
    public static void saveLock(boolean isLock) {
        getEditor().putBoolean(Constants.LOCK_KEY, isLock).apply();
    }

    public static boolean isLock() {
        return getSharedPreferences().getBoolean(Constants.LOCK_KEY, false);
    }

    public static void saveCurMainPage(int index) {

        getEditor().putInt(Constants.CUR_MAIN_PAGE_KEY2, index).apply();

    }

    public static SharedPreferences getSharedPreferences() {
        return App.getInstance().getSharedPreferences(Constants.CONFIG, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Each call returns a new Editor, so each setter's change is applied on its own.
     */
    public static SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }
}
